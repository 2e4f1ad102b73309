/*
 * Cancelling the dialog finishes the conversation screen with result code 1.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class CancelWithResultListener implements DialogInterface.OnCancelListener {

    final ConversationActivity activity;

    CancelWithResultListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        // The result is set before finish so that the caller receives code 1.
        activity.setResult(1);
        activity.finish();
    }
}
