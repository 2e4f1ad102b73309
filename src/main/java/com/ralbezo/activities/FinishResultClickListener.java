/*
 * Any button finishes the conversation screen with result code 1, which is set before finish so
 * that it reaches the caller.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class FinishResultClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    FinishResultClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(1);
        activity.finish();
    }
}
