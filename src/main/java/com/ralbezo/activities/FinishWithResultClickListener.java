/*
 * Applies the screen's maximum length, then finishes it with result code 1. The result is set
 * before finish so that the caller receives it.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class FinishWithResultClickListener implements DialogInterface.OnClickListener {

    final ConversationActivity activity;

    FinishWithResultClickListener(ConversationActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.applyMaxLength();
        activity.setResult(1);
        activity.finish();
    }
}
