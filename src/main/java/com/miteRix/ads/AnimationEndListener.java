/*
 * Completes an ad flip when its animation ends: it removes and recycles the outgoing view if one
 * is set, then makes nextView the current ad.
 */
package com.miteRix.ads;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {

	final AdFlipTask holder;

	AnimationEndListener(AdFlipTask animationEffect) {
		this.holder = animationEffect;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		if (holder.previousView != null) {
			// Second half finished, so assign as the current and delete
			// previous.
			holder.view.removeView(holder.previousView);
			holder.previousView.recycleBitmaps();

		}
		holder.view.adView = holder.nextView;
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
