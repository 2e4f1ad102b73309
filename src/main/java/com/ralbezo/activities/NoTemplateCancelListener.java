package com.ralbezo.activities;

import android.content.DialogInterface;

class NoTemplateCancelListener implements DialogInterface.OnClickListener {

    final SendMessageActivity activity;

    NoTemplateCancelListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        // cancel(), unlike dismiss(), also fires the dialog's OnCancelListener.
        dialog.cancel();
    }
}
