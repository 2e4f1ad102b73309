package com.ralbezo.activities;

import android.content.DialogInterface;
import android.widget.EditText;

class ActivationCodeConfirmListener implements DialogInterface.OnClickListener
{
    final ActivationCodeRequestActivity activity;
    private final EditText text;
    
    ActivationCodeConfirmListener(ActivationCodeRequestActivity activity, final EditText text)
    {
        this.activity = activity;
        this.text = text;
    }
    
    public void onClick(DialogInterface dialog, int which)
    {
        // The EditText is kept from construction so the entered number can be read when the user
        // confirms.
        this.activity.sendActivationCode(text);
    }
}
