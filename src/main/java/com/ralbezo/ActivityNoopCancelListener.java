/*
 * Cancel handler for dialogs whose cancel must have no effect; it keeps a reference to the
 * activity, but onCancel changes nothing.
 */
package com.ralbezo;

import android.content.DialogInterface;

// No-op cancel listener

class ActivityNoopCancelListener implements DialogInterface.OnCancelListener {
   final RalbezoActivity activity;

   ActivityNoopCancelListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onCancel(DialogInterface dialog) {
      // do nothing
   }
}
