package com.miteRix.ads;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * This thread performs an ad update.
 */
class AdRefreshThread extends Thread {
	final MiteRixAdView view;

	AdRefreshThread(MiteRixAdView view) {
		this.view = view;
	}

	/**
	 * The ad request is performed here in a background thread.
	 */
	@Override
	public void run() {
		// The request runs on this background thread. Every failure path clears view.refreshing
		// here. On success, AdPlacer clears it once the ad is placed, so the flag stays set until
		// then.
		try {
			Context context = view.getContext();

			int responseCode;

			AdInfo slotAd = null;
			// A result of 0 means an ad is available at slotAds[loadState]. Any other value marks
			// the view as having no ad.
			responseCode = view.initAd();
			if (responseCode == 0) {
				slotAd = view.slotAds[view.loadState];
			} else {
				Log.d("miteRix", "no ad was found - set visiability GONE");
				view.setNoAd(true);
			}

			if (slotAd != null) {

				AdButton holder;

				// The button is built off the UI thread and the listener is told before the
				// placement is posted. Listener exceptions are logged and do not stop placement.
				synchronized (this) {
					MiteRixAdView.offeringUsed[view.loadState] = true;
					// See if it is the first time.
					boolean isFirstTime = view.adView == null;
					// Make the new ad view.
					int visibility = MiteRixAdView.getRealVisibility(view);
					holder = new AdButton(slotAd, context);
					holder.setBackgroundColor(view.getBgColor());
					holder.setTextColor(view.getTxtColor());
					holder.setVisibility(visibility);

					// fixed layout height for the ad
					holder.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 53));

					// Tell the listener
					if (view.listener != null) {
						try {
							view.listener.onAdLoaded(view);
						} catch (Exception e) {
							Log.w("miteRix",
									"Unhandled exception raised in your listener.onReceiveAd.",
									e);
						}
					}
					// Make the ad container on the main UI thread
					MiteRixAdView.uiHandler.post(new AdPlacer(this, holder, visibility,
							isFirstTime));

				}

			} else {
				// No fresh ad.
				if (view.listener != null) {
					try {
						view.listener.onAdFailed(view);
					} catch (Exception e) {
						Log.w("miteRix",
										"Unhandled exception raised in your listener.onFailedToReceiveAd.",
										e);
					}
				}
				view.refreshing = false;
			}

		} catch (Exception e) {
			Log.e("miteRix", "Unhandled exception refreshing an Ad.", e);
			view.refreshing = false;
		}
	}
}
