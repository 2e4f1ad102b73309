package com.ralbezo.activities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Click that fades out the activity's attachment view using the platform fade_out animation. What
 * happens when the fade ends is left to the FadeAnimationListener built with this listener.
 */
class StatusFadeOutClickListener implements View.OnClickListener
{
    final StatusUpdateServiceActivity activity;
    
    StatusFadeOutClickListener(StatusUpdateServiceActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View view)
    {
        final Animation hideAnimation = AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_out);
        // The listener is attached before startAnimation, so the animation's start and end
        // callbacks reach it.
        hideAnimation.setAnimationListener(new FadeAnimationListener(this));
        this.activity.attachmentView.startAnimation(hideAnimation);
    }
}
