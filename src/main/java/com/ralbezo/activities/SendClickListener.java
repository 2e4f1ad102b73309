package com.ralbezo.activities;

import android.view.View;

class SendClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    SendClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Opens a preview of whatever attachedUri currently holds.
        activity.showAttachment(activity.attachedUri);
    }
}
