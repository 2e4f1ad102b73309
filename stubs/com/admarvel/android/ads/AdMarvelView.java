// Plain stand-in for the AdMarvel SDK's com.admarvel.android.ads.AdMarvelView (ads are not
// rebuilt): only the members AdMarvelAdapter calls. It has no ad network to ask, so every request
// reports "no ad" to its listener, on the main thread, and the adapter rolls over. Options, colours
// and targeting are accepted and unused.
package com.admarvel.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

public class AdMarvelView extends View {
	/** The callbacks AdMarvelAdapter implements. */
	public interface AdMarvelViewListener {
		void onClickAd(AdMarvelView adView, String clickUrl);

		void onClose();

		void onExpand();

		void onFailedToReceiveAd(AdMarvelView adView, int errorCode, Utils.ErrorReason errorReason);

		void onReceiveAd(AdMarvelView adView);

		void onRequestAd(AdMarvelView adView);
	}

	private AdMarvelViewListener listener;

	public AdMarvelView(Activity activity) {
		super(activity);
	}

	public void setEnableClickRedirect(boolean enable) {
	}

	public void setDisableAnimation(boolean disable) {
	}

	public void setListener(AdMarvelViewListener listener) {
		this.listener = listener;
	}

	public void setAdMarvelBackgroundColor(int color) {
	}

	public void setTextFontColor(int color) {
	}

	public void requestNewAd(Map<String, String> targetParams, String partnerId, String siteId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onFailedToReceiveAd(AdMarvelView.this, 0, Utils.ErrorReason.NO_AD_FOUND);
				}
			}
		});
	}
}
