/*
 * When the dialog is cancelled, for example with the back key, the whole move-credit screen is
 * finished as well.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class MoveCreditCancelListener implements DialogInterface.OnCancelListener
{
    final MoveCreditActivity activity;
    
    MoveCreditCancelListener(final MoveCreditActivity activity)
    {
        this.activity = activity;
    }
    
    public void onCancel(DialogInterface dialog)
    {
        this.activity.finish();
    }
}
