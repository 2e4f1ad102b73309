/*
 * Button handler that closes its dialog and then reloads the conversation's message list through
 * loadMessages(false), whichever button was pressed.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class DismissRefreshClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    DismissRefreshClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Unlike the reset variants, this leaves queuedCount unchanged.
        activity.loadMessages(false);
    }
}
