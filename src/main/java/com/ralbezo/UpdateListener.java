/*
 * Dialog button handler that reloads the activity's conversation list through refreshConversations
 * and does not dismiss the dialog itself.
 */
package com.ralbezo;

import android.content.DialogInterface;

class UpdateListener implements DialogInterface.OnClickListener {
   final RalbezoActivity activity;

   UpdateListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(DialogInterface dialog, int which) {
      activity.refreshConversations();
   }
}
