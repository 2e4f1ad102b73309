package com.ralbezo.activities;

import android.content.DialogInterface;

/**
 * Dialog button listener that only dismisses the dialog it was pressed in. The stored activity is
 * not read by onClick.
 */
class StatusDialogDismissListener implements DialogInterface.OnClickListener
{
    final StatusUpdateServiceActivity activity;
    
    StatusDialogDismissListener(StatusUpdateServiceActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(DialogInterface dialogInterface, int i)
    {
        dialogInterface.dismiss();
    }
}
