/*
 * Dialog button that just calls dismiss, so any OnCancelListener on the dialog is not triggered by
 * this click.
 */
package com.ralbezo;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
   final RalbezoActivity activity;

   DismissOnClickListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
