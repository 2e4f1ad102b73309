package com.ralbezo;

import android.content.DialogInterface;

class ClickActionListener implements DialogInterface.OnClickListener {
   final RalbezoActivity activity;

   ClickActionListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(DialogInterface dialog, int which) {
      // The yes button of dialog 13 downloads the pending messages.
      activity.downloadMessages();
   }
}
