/*
 * Plugs AdMarvel banner ads into AdWhirl's ad rotation. handle builds an AdMarvelView inside a
 * FrameLayout, copies AdWhirl's colors and targeting data into the request, and asks for an ad
 * with this adapter as the listener. onReceiveAd resets the rollover, posts the frame to the
 * layout's handler for display and schedules the next rotation; onFailedToReceiveAd detaches the
 * listener and asks the layout to roll over. The layout is reached through a reference that can be
 * cleared, so each step checks it before use.
 */
package com.ralbezo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.Utils;
import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.adapters.AdWhirlAdapter;
import com.adwhirl.obj.Extra;
import com.adwhirl.obj.Ration;

import java.util.HashMap;
import java.util.Map;

public class AdMarvelAdapter extends AdWhirlAdapter implements
		AdMarvelView.AdMarvelViewListener {
	private String LOG_TAG = AdMarvelAdapter.class.getCanonicalName();
	String siteId = "YOUR_ADMARVEL_SITE_ID";
	String partnerId = "YOUR_ADMARVEL_PARTNER_ID";

	public AdMarvelAdapter(AdWhirlLayout adWhirlLayout, Ration ration) {
		super(adWhirlLayout, ration);
	}

	@Override
	public void handle() {
		// Once the layout has been released there is nothing to attach an ad to, so the call ends
		// quietly.
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout == null) {
			return;
		}

		final Activity activity = adWhirlLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		AdMarvelView adView;
		try {
			// If the view cannot be created the failure is only logged and handle returns without
			// rolling over.
			adView = new AdMarvelView(activity);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Unable to create AdMarvelView");
			return;
		}
		adView.setEnableClickRedirect(true);
		adView.setDisableAnimation(false);
		FrameLayout frameLayout = new FrameLayout(adView.getContext());
		// The density converts the 50dp height to pixels; at density 1.5 the frame is 75 pixels
		// high.
		final float scale = adView.getContext().getResources()
				.getDisplayMetrics().density;

		// add the AdMarvel View to frame layout, full width and 50dp high
		frameLayout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				(int) (50.0f * scale)));
		// The listener is set before the request so that the receive and failure callbacks reach
		// this adapter.
		adView.setListener(this);

		Extra extra = adWhirlLayout.extra;
		// Color.rgb packs the three channels with full opacity.
		int bg = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
		int fg = Color.rgb(extra.fgRed, extra.fgGreen, extra.fgBlue);

		// pass the background and foreground colors of the AdWhirl application to the AdMarvel SDK.
		adView.setAdMarvelBackgroundColor(bg);
		adView.setTextFontColor(fg);

		AdWhirlTargeting.Gender gender = AdWhirlTargeting.getGender();
		// Create a Map to store parameters forwarded to the server to query for targeted ads.
		Map<String, String> targetParams = new HashMap<String, String>();
		// Any gender other than female or male adds no GENDER key.
		if (gender == AdWhirlTargeting.Gender.FEMALE) {
			targetParams.put("GENDER", "female");
		} else if (gender == AdWhirlTargeting.Gender.MALE) {
			targetParams.put("GENDER", "male");
		}

		// AdWhirl lets you specify one or more keywords that describe your application as targeting data.
		// Forward them only if any are present.
		String keywords = AdWhirlTargeting.getKeywords();
		if (!TextUtils.isEmpty(keywords)) {
			targetParams.put("KEYWORDS", keywords);
		}
		adView.requestNewAd(targetParams, partnerId, siteId);
	}

	/**
	 * This and the other empty callbacks are needed by the listener interface; these events need
	 * no action here.
	 */
	public void onClickAd(AdMarvelView adView, String clickUrl) {
	}

	public void onClose() {
	}

	public void onExpand() {

	}

	public void onFailedToReceiveAd(AdMarvelView adView, int errorCode,
			Utils.ErrorReason errorReason) {
		Log.d("AdWhirl SDK", "AdMarvel failure, reason: "
				+ errorReason.toString());

		// Detaching the listener stops the failed view from sending further callbacks into the
		// rotation.
		adView.setListener(null);
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout != null) {
			adWhirlLayout.rollover();
		}
	}

	public void onReceiveAd(AdMarvelView adView) {
		Log.d("AdWhirl SDK", "AdMarvel success");
		AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
		if (adWhirlLayout != null) {
			adWhirlLayout.adWhirlManager.resetRollover();
			// The parent is the FrameLayout built in handle, which is what makes this cast hold.
			adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(
					adWhirlLayout, (FrameLayout) adView.getParent()));
			adWhirlLayout.rotateThreadedDelayed();
		}

	}

	public void onRequestAd(AdMarvelView adView) {
	}

}
