/*
 * Dialog button handler on the conversation screen that only closes its own dialog, whatever
 * button index it receives.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class DismissDialogClickListener2 implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    DismissDialogClickListener2(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Only dismisses; queuedCount and the list stay unchanged.
        dialog.dismiss();
    }
}
