package com.ralbezo.activities;

import android.content.DialogInterface;

class ResetCounterClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    ResetCounterClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The queued count is cleared first, then the list is reloaded.
        activity.queuedCount = 0;
        activity.loadMessages(false);
    }
}
