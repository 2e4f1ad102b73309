/*
 * Cleans up the attachment once its fade-out animation ends. It hides the view and frees and
 * forgets the bitmap and URI, then resets the length filter and recounts characters from the
 * current text.
 */
package com.ralbezo.activities;

import android.view.View;
import android.view.animation.Animation;

class FadeAnimationListener implements Animation.AnimationListener {

    final StatusFadeOutClickListener owner;

    FadeAnimationListener(StatusFadeOutClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.activity.attachmentView.setVisibility(View.GONE);
        if (owner.activity.attachedBitmap != null) {
            // Recycling frees the bitmap's pixel memory; the field is cleared right after, so the
            // recycled bitmap is no longer held.
            owner.activity.attachedBitmap.recycle();
        }
        owner.activity.attachedBitmap = null;
        owner.activity.attachedUri = null;
        owner.activity.resetLengthFilter();
        owner.activity.updateCharCounter(owner.activity.messageEditText.getText().toString());
    }

}
