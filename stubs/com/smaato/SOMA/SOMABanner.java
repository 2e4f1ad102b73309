// Plain stand-in for the Smaato SDK's com.smaato.SOMA.SOMABanner (ads are not rebuilt): only the
// members SmaatoAdapter calls. It has no ad network to ask, so every load reports "no ad" to its
// listeners, on the main thread, and the adapter rolls over. Ids, colours and targeting are
// accepted and unused.
package com.smaato.SOMA;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SOMABanner extends View implements AdDownloader {
	private final List<AdListener> listeners = new ArrayList<AdListener>();

	public SOMABanner(Activity activity) {
		super(activity);
	}

	public void setPublisherId(int publisherId) {
	}

	public void setAdID(String adId) {
	}

	public void setAutoRefresh(boolean autoRefresh) {
	}

	public void setSOMABackgroundColor(int color) {
	}

	public void setFontColor(int color) {
	}

	public void setGender(String gender) {
	}

	public void setKeywordList(String keywords) {
	}

	public void addAdListener(AdListener listener) {
		listeners.add(listener);
	}

	/** Reports "no ad" later on the main thread, so listeners added after this call hear it. */
	public void asyncLoadNewBanner() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (AdListener listener : new ArrayList<AdListener>(listeners)) {
					listener.onFailedToReceiveAd(SOMABanner.this, ErrorCode.NO_AD_AVAILABLE);
				}
			}
		});
	}
}
