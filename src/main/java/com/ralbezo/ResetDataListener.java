/*
 * Dialog button that wipes stored data behind a please-wait progress display: it clears and closes
 * the database manager, reloads conversations from the emptied store, and only then removes the
 * progress display.
 */
package com.ralbezo;

import android.content.DialogInterface;

class ResetDataListener implements DialogInterface.OnClickListener {
   final RalbezoActivity activity;

   ResetDataListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(DialogInterface dialog, int which) {
      activity.showProgress(activity.getString(R.string.please_wait));
      RalbezoActivity.dbManager.clearData();
      RalbezoActivity.dbManager.close2();
      activity.refreshConversations();
      activity.dismissProgress();
   }
}
