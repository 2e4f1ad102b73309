package com.ralbezo.activities;

import android.content.DialogInterface;

class ResetCounterClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    ResetCounterClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The pending action is cleared first, so refresh runs with none outstanding.
        activity.pendingAction = 0;
        activity.refresh();
    }
}
