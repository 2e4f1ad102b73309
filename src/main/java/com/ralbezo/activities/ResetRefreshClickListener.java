package com.ralbezo.activities;

import android.content.DialogInterface;

class ResetRefreshClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    ResetRefreshClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.pendingAction = 0;
        // clearState runs before refresh, so refresh sees the cleared state.
        activity.clearState();
        activity.refresh();
    }
}
