/*
 * When the dialog is cancelled, it dismisses the dialog and then finishes the owning
 * RingsSettingActivity, so cancelling closes the whole settings screen.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    
    final RingsSettingActivity activity;
    
    DialogCancelListener( RingsSettingActivity owner ) 
    {
        activity = owner;
    }
    
    @Override
    public void onCancel( final DialogInterface dialog )
    {
        dialog.dismiss();
        activity.finish();
    }
    
}
