/*
 * Runnable that only fills the shared contact data, without the icon loading that
 * LoadIconsRunnable adds.
 */
package com.ralbezo;

class StaticInitRunnable implements Runnable {
   final RalbezoActivity activity;

   StaticInitRunnable(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void run() {
      RalbezoActivity.populateContacts();
   }
}
