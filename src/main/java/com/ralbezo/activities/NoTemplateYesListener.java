package com.ralbezo.activities;

import android.content.DialogInterface;
import android.content.Intent;

class NoTemplateYesListener implements DialogInterface.OnClickListener {

    final SendMessageActivity activity;

    NoTemplateYesListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        Intent i = new Intent(activity, MessageTemplateEditActivity.class);
        i.putExtra("type", 1);
        // The result comes back under request code 5, so the activity's result handling must check
        // for that same code.
        activity.startActivityForResult(i, 5);
    }
}
