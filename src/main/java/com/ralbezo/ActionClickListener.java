/*
 * View click handler that starts fetching messages by calling downloadMessages on the activity it
 * was built with.
 */
package com.ralbezo;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
   final RalbezoActivity activity;

   ActionClickListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(View v) {
      activity.downloadMessages();
   }
}
