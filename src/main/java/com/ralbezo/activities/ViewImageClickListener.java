package com.ralbezo.activities;

import android.view.View;

class ViewImageClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    ViewImageClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Opens a preview of whatever attachedUri currently holds.
        activity.viewImage(activity.attachedUri);
    }
}
