/*
 * Applies the maximum length and finishes the conversation screen with result code 1, which is set
 * before finish so that the caller receives it.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class SaveAndFinishClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    SaveAndFinishClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.applyMaxLength();
        activity.setResult(1);
        activity.finish();
    }
}
