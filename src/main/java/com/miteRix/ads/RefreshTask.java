package com.miteRix.ads;

import java.util.TimerTask;

/**
 * Timer task of the ad refresh timer: each run asks the view, on the view's own thread, for a new
 * ad.
 */
class RefreshTask extends TimerTask {
	final MiteRixAdView view;

	RefreshTask(MiteRixAdView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.post(new Runnable() {
			public void run() {
				view.refreshAd();
			}
		});
	}
}
