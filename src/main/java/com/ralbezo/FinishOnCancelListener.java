/*
 * Ends the activity when its dialog is cancelled, for example with the back key, instead of only
 * closing the dialog.
 */
package com.ralbezo;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
   final RalbezoActivity activity;

   FinishOnCancelListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onCancel(DialogInterface dialog) {
      activity.finish();
   }
}
