/*
 * Dialog button handler that closes the conversation screen through its finishActivity method,
 * whichever button was pressed.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class CancelActionClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    CancelActionClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.finishActivity();
    }
}
