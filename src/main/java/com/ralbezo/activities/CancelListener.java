/*
 * Cancelling the dialog ends the conversation screen by calling its finishActivity method; the
 * dialog argument is not consulted.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

    final ConversationActivity activity;

    CancelListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        activity.finishActivity();
    }
}
