/*
 * Dialog button handler that records the prompt as answered through markRated, which keeps
 * shouldPrompt false afterwards, and then dismisses the dialog.
 */
package com.ralbezo.util;

import android.content.DialogInterface;

class DontRateListener implements DialogInterface.OnClickListener {
    final RatingPrompt owner;

    DontRateListener(RatingPrompt owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.markRated();
        dialog.dismiss();
    }
}
