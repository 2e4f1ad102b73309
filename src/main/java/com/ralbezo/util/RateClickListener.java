/*
 * Dialog button handler for the rate choice: it records the prompt as answered, opens the store
 * listing, then dismisses the dialog.
 */
package com.ralbezo.util;

import android.content.DialogInterface;

class RateClickListener implements DialogInterface.OnClickListener {
    final RatingPrompt owner;

    RateClickListener(RatingPrompt owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.openMarketAndMarkRated();
        dialog.dismiss();
    }
}
