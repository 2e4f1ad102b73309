/*
 * Fills the shared contact data first, then loads three drawables from this activity's resources
 * into static fields of RalbezoActivity, so every instance reads the same icon objects.
 */
package com.ralbezo;

import android.content.res.Resources;

/**
 * Populates the contacts and loads the icons
 */
class LoadIconsRunnable implements Runnable {
   final RalbezoActivity activity;

   LoadIconsRunnable(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void run() {
      RalbezoActivity.populateContacts();

      Resources r = activity.getResources();
      RalbezoActivity.icon = r.getDrawable(R.drawable.ralbezo_icon_1);
      RalbezoActivity.errorIcon = r.getDrawable(R.drawable.ralbezo_icon_0);
      RalbezoActivity.warningIcon = r.getDrawable(R.drawable.op_icon_unknown);
   }
}
