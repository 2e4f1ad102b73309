package com.ralbezo;

import android.content.DialogInterface;

class ReloadClickListener implements DialogInterface.OnClickListener {
   final RalbezoActivity activity;

   ReloadClickListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Delegates to sendViralInvites; the dialog is not dismissed here.
      activity.sendViralInvites();
   }
}
