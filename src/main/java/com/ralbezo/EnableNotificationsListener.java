/*
 * Dialog button that stores 1 under preference key "ms", turns merging on in the ContactManager
 * singleton, closes the dialog and reloads conversations so the list shows the change.
 */
package com.ralbezo;

import android.content.DialogInterface;

import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.ContactManager;

class EnableNotificationsListener implements DialogInterface.OnClickListener {
   final RalbezoActivity activity;

   EnableNotificationsListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(DialogInterface dialog, int whichButton) {
      PreferenceStore.putInt(activity, "ms", 1);
      ContactManager.getInstance(activity).setMergeEnabled(true);
      dialog.dismiss();
      activity.refreshConversations();
   }
}
