package com.ralbezo;

import android.database.ContentObserver;
import android.os.Handler;

// Refreshes the conversations when the observed content changes
class ActivityContentObserver extends ContentObserver {
   final RalbezoActivity activity;

   public ActivityContentObserver(RalbezoActivity activity) {
      // The Handler ties change callbacks to the looper of the constructing thread.
      super(new Handler());
      this.activity = activity;
   }


   @Override
   public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      // adVisible works as a busy flag. Changes are dropped until LoadMessagesTask clears it.
      if (!activity.adVisible) {
         activity.adVisible = true;
         activity.refreshConversations();
      }
   }
}
