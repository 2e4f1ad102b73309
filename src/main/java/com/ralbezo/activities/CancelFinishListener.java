/*
 * Cancel listener that finishes the given BackupAddressBookActivity when its dialog is cancelled,
 * so backing out of the dialog also closes the screen behind it.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnCancelListener {

                  final BackupAddressBookActivity activity;

                   CancelFinishListener(BackupAddressBookActivity activity){
                	   this.activity = activity;
                   }

                  
                   @Override
                   public void onCancel(DialogInterface dialog) {
                           activity.finish();
                   }
}
