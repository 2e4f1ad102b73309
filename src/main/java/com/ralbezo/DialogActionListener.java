/*
 * Dialog button handler that opens the most recent conversation by calling openLatestConversation
 * on the activity.
 */
package com.ralbezo;

import android.content.DialogInterface;

class DialogActionListener implements DialogInterface.OnClickListener {
   final RalbezoActivity activity;

   DialogActionListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(DialogInterface dialog, int which) {
      activity.openLatestConversation();
   }
}
