/*
 * When the dialog is cancelled, for example by the back key, the conversation screen is closed
 * through finishActivity.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnCancelListener {

    final ConversationActivity activity;

    CancelDismissListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface unused) {
        activity.finishActivity();
    }
}
