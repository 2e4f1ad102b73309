package com.ralbezo.activities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class RemoveImageClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    RemoveImageClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Fades out the attachment view. The animation listener gets this object and reaches the
        // activity through its field.
        Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        anim.setAnimationListener(new ImageAnimationListener(this));
        activity.attachmentView.startAnimation(anim);
    }
}
