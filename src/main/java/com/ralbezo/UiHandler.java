package com.ralbezo;

import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;

// Handler for activity commands
class UiHandler extends Handler {
   final RalbezoActivity activity;

   UiHandler(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void handleMessage(Message msg) {
      // The `what` code picks the action. Codes 1, 5, 6 and 7 show dialogs 1, 4, 6 and 7, and
      // unknown codes are ignored. Runs on the thread that created this handler.
      switch (msg.what) {
         case 1:
            activity.showDialog(1);
            break;
         case 2:
            activity.loadConversations();
            break;
         case 3:
            activity.adapter.notifyDataSetChanged();
            activity.dismissProgress();
            break;
         case 4:
            activity.runBackgroundLoad();
            break;
         case 5:
            activity.showDialog(4);
            break;
         case 6:
            activity.showDialog(6);

            break;
         case 7:
            activity.showDialog(7);

            break;
         case 8:
            // The list's adapter must be an ArrayAdapter; anything else throws ClassCastException.
            ArrayAdapter listAdapter = (ArrayAdapter) activity.conversationsList.getAdapter();
            listAdapter.clear();
            break;
         default:
            break;
      }
   }
}
