/*
 * Runs on the UI thread after AdRefreshThread posts it. It adds the new ad button, then swaps it
 * in with or without a flip depending on visibility, and always clears the view's refreshing flag.
 */
package com.miteRix.ads;

import android.util.Log;
import android.view.View;

class AdPlacer implements Runnable {
	final AdRefreshThread refresher;
	private final AdButton container;
	private final int visibility;
	private final boolean animate;

	AdPlacer(AdRefreshThread refresher, AdButton container, int visibility,
			boolean animate) {
		this.refresher = refresher;
		this.container = container;
		this.visibility = visibility;
		this.animate = animate;
	}

	public void run() {
		try {
			refresher.view.addView(container);

			// For animation, the previous ad view is removed after the
			// flip animation completes.
			if (visibility == View.VISIBLE) {
				if (animate) {
					MiteRixAdView.callFlipOut(refresher.view, container);
				} else {
					refresher.view.makeVisibleAndRemoveOld(container);
				}
			} else {
				// When the view isn't visible, the new container becomes current at once, without
				// makeVisibleAndRemoveOld.
				refresher.view.adView = container;
			}
		} catch (Exception e) {
			Log.e("miteRix",
							"Unhandled exception placing MiteRixAdContainer into MiteRixAdView.",
							e);
		} finally {
			// This is in finally, so the flag resets even when adding the view throws.
			refresher.view.refreshing = false;
		}
	}
}
