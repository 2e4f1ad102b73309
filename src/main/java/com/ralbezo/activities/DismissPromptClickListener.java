/*
 * Closes the dialog on any button press on the conversation screen, with no further effect on the
 * activity.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class DismissPromptClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    DismissPromptClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
