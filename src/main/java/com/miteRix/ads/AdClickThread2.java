/*
 * Handles an ad click off the UI thread, bracketing the work with the listener's onAdShown and
 * onAdHidden calls. The value of ad.getHeight() picks one of three actions: posting slot
 * parameters to the server, opening a URL built here, or dialing the number held in getImageUrl.
 * Any other value does nothing. Failures are logged rather than thrown.
 */
package com.miteRix.ads;

import android.util.Log;

class AdClickThread2 extends Thread {
	final AdInfo ad;

	AdClickThread2(AdInfo ad) {// background thread for ad click events
		this.ad = ad;
	}

	public void run() {// invoked when clicking on ad
		try {
			if (ad.listener != null) {
				ad.listener.onAdShown();
			}

			// Built as "1-", width, "-1", so a width of 3 gives "1-3-1". It becomes the ed value
			// of the click URL, or the second fetchBytes argument for action 4.
			StringBuffer sb = new StringBuffer("1-").append(ad.getWidth()).append("-1");
			if (ad.getHeight() == 6 || ad.getHeight() == 2 || ad.getHeight() == 4) {// 6 = open url , 2 = call , 4 = notify server

				String parameters = null;
				String currTime = String.valueOf(System.currentTimeMillis());
				// Screen size comes from AdUtils.init, so these read null until init has run.
				parameters = "cn=" + AdUtils.getContentName() + "/oi=" + MiteRixAdView.adInfoFields[1] + "/s="
						+ MiteRixAdView.responseFields[0] + "/ei=" + ad.getAdIndex() + "/v=2062/pe=100/sc=0/le=0/w="
						+ AdUtils.screenWidth + "/h=" + AdUtils.screenHeight
						+ "/d=" + currTime + "/po=" + AdUtils.getPortal() + "/ci=" + MiteRixAdView.clientId;

				// The server update sends buildSlotParams output and ignores parameters, which
				// only the open-url branch uses.
				if (ad.getHeight() == 4) {

					String[] params = MiteRixAdView.buildSlotParams(currTime, ad.getAdIndex());
					try {
						MiteRixAdView.fetchBytes(
								MiteRixAdView.appendParams(AdUtils.baseUrl + AdUtils.serverPath, params, true), String.valueOf(sb));
					} catch (Exception e) {
						Log.w("miteRix", "failed during updating miteRix server");
					}
				} else {

					String url;
					if (ad.getHeight() == 6) {// click

						url ="http://"+AdUtils.host + AdUtils.pathPrefix + AdUtils.serverPath + "/"+parameters+"/ed=" + sb;
						try {
							ad.openUrl(url);
						} catch (Exception e) {
							Log.e("miteRix", "Could not open browser on ad click to " + url, e);
						}

					}
					if (ad.getHeight() == 2) {// call
						try {
							// For this action, getImageUrl holds the number to dial rather than an
							// image address.
							ad.callNumber(ad.getImageUrl());
						} catch (Exception e) {
							Log.e("miteRix", "Could not generate a call to " + ad.getImageUrl(), e);
						}
					}

				}

			}

		} catch (Exception e) {
			Log.e("miteRix", "problem occures at click() " + e);
		}

		// This sits outside the try, so onAdHidden still follows onAdShown when the click work
		// threw.
		if (ad.listener != null) {
			ad.listener.onAdHidden();
		}
	}

}
