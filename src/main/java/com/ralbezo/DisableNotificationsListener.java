/*
 * Dialog button that stores 0 under preference key "ms", turns merging off in the ContactManager
 * singleton, closes the dialog and reloads conversations so the list shows the change.
 */
package com.ralbezo;

import android.content.DialogInterface;

import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.ContactManager;

class DisableNotificationsListener implements DialogInterface.OnClickListener {
   final RalbezoActivity activity;

   DisableNotificationsListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(DialogInterface dialog, int whichButton) {
      PreferenceStore.putInt(activity, "ms", 0);
      ContactManager.getInstance(activity).setMergeEnabled(false);
      dialog.dismiss();
      activity.refreshConversations();
   }
}
