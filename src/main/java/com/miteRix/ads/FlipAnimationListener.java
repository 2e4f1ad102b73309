/*
 * When an animation on the MiteRixAdView ends, posts an AdFlipTask to the view's queue to switch
 * to the stored next button; start and repeat events are ignored.
 */
package com.miteRix.ads;

import android.view.animation.Animation;

class FlipAnimationListener implements Animation.AnimationListener {
	final MiteRixAdView view;	
	private final AdButton nextView;

	FlipAnimationListener(MiteRixAdView view, AdButton nextView) {
		this.view = view;
		this.nextView = nextView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.post(new AdFlipTask(view, nextView));
	}

	@Override
	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationStart(Animation animation) { }
}
