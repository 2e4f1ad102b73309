package com.ralbezo.activities;

import android.content.DialogInterface;

class DismissAndResetListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    DismissAndResetListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Only resets the queued count; nothing is refreshed here.
        activity.queuedCount = 0;
    }
}
