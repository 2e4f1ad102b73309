package com.ralbezo.activities;

import android.content.DialogInterface;

class SenderClickListener implements DialogInterface.OnClickListener
{
    final SendMessageActivity activity;
    
    SenderClickListener(SendMessageActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(DialogInterface dialog, int which)
    {
        // which is the chosen list index, so senderChoices must follow the order of the dialog's
        // items.
        this.activity.sendWithId(this.activity.senderChoices[which]);
    }
}
