package com.ralbezo;

import android.database.ContentObserver;
import android.os.Handler;

// Refreshes the conversations when the observed content changes
class ConversationObserver extends ContentObserver {
   final RalbezoActivity activity;

   public ConversationObserver(RalbezoActivity activity) {
      // The Handler ties change callbacks to the looper of the constructing thread.
      super(new Handler());
      this.activity = activity;
   }


   @Override
   public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      // loadConversations ignores the request while a ConversationLoader is still running.
      activity.refreshConversations();
   }
}
