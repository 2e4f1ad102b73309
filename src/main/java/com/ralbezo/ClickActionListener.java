package com.ralbezo;

import android.content.DialogInterface;

class ClickActionListener implements DialogInterface.OnClickListener {
   final RalbezoActivity activity;

   ClickActionListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Shows or hides the search bar from a dialog button.
      activity.toggleSearch();
   }
}
