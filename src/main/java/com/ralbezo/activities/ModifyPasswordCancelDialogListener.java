/*
 * When the dialog is cancelled, for example with the back key, the password screen finishes
 * without this listener setting a result.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class ModifyPasswordCancelDialogListener implements DialogInterface.OnCancelListener
{
    final ModifyPasswordActivity activity;
    
    ModifyPasswordCancelDialogListener(ModifyPasswordActivity activity)
    {
        this.activity = activity;
    }
    
    public void onCancel(DialogInterface dialog)
    {
        this.activity.finish();
    }
}
