/*
 * Clears the conversation's queued count, starts preparing messages and then reloads the list with
 * loadMessages(false), whichever button was pressed.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class ResetRefreshClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    ResetRefreshClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.queuedCount = 0;
        // The download starts before the list is reloaded.
        activity.prepareMessages();
        activity.loadMessages(false);
    }
}
