/*
 * Dialog button that opens the address held in the get_site string resource and then finishes the
 * activity.
 */
package com.ralbezo;

import android.content.DialogInterface;

class GetSiteClickListener implements DialogInterface.OnClickListener {
   final RalbezoActivity activity;

   GetSiteClickListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(DialogInterface dialog, int which) {
      activity.openUrl(activity.getString(R.string.get_site));
      activity.finish();
   }
}
