/*
 * Dialog button that sends the user to the market page and then ends the activity, opening the
 * page before finish runs.
 */
package com.ralbezo;

import android.content.DialogInterface;

class ExitListener implements DialogInterface.OnClickListener {
   final RalbezoActivity activity;

   ExitListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(DialogInterface dialog, int which) {
      activity.openMarketPage();
      // finish activity
      activity.finish();
   }
}
