/*
 * Swaps which AdButton is visible inside a MiteRixAdView, then spins the whole view in with a 3D
 * rotation; FlipAnimationListener posts this task when an earlier animation ends.
 */
package com.miteRix.ads;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class AdFlipTask implements Runnable {
    AdButton previousView;
	final MiteRixAdView view;
    AdButton nextView;

    public AdFlipTask(MiteRixAdView view, AdButton nextView) {
        this.view = view;
        this.nextView = nextView;
    }

    @Override
    public void run() {
        // Read at run time rather than at construction; null means no button is shown yet, so only
        // the next one is revealed.
        previousView = view.adView;
        if (previousView != null) {
            previousView.setVisibility(View.GONE);
        }
        nextView.setVisibility(View.VISIBLE);

        // Do the transition animation.
        float centerX = view.getWidth() / 2.0f;
        float centerY = view.getHeight() / 2.0f;
        // Camera depth scales with width, e.g. a 320-pixel-wide view gives -128.
        float depthZ = -0.4f * view.getWidth();

        Rotate3dAnimation rotate = new Rotate3dAnimation(90.0f, 0.0f, centerX,
                centerY, depthZ, false);
        rotate.setDuration(700);
        rotate.setFillAfter(true);
        rotate.setInterpolator(new DecelerateInterpolator());
        rotate.setAnimationListener(new AnimationEndListener(this));
        view.startAnimation(rotate);
    }
}
