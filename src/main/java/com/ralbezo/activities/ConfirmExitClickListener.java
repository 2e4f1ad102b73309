package com.ralbezo.activities;

import android.content.DialogInterface;

class ConfirmExitClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    ConfirmExitClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The queued count is cleared before the latest conversation opens and this one finishes.
        activity.queuedCount = 0;
        activity.openLatestConversation();
        activity.finish();
    }
}
