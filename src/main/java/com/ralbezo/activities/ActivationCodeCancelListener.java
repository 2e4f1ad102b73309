package com.ralbezo.activities;

import android.content.DialogInterface;

/**
 * Dialog button listener for the activation code screen whose onClick body is empty, so pressing
 * that button runs no activity code.
 */
class ActivationCodeCancelListener implements DialogInterface.OnClickListener
{
    final ActivationCodeRequestActivity activity;
    
    ActivationCodeCancelListener(ActivationCodeRequestActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
