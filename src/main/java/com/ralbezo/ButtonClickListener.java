/*
 * View click handler that shows or hides the activity's search by calling toggleSearch.
 */
package com.ralbezo;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
   final RalbezoActivity activity;

   ButtonClickListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(View v) {
      activity.toggleSearch();
   }
}
