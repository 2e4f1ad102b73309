package com.ralbezo.activities;

import android.content.DialogInterface;

class ConfirmExitClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    ConfirmExitClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The pending action is cleared before prepareExit and finish run.
        activity.pendingAction = 0;
        activity.prepareExit();
        activity.finish();
    }
}
