/*
 * Runnable that shows the activity's download progress indicator when run.
 */
package com.ralbezo;

class RefreshRunnable implements Runnable {
   final RalbezoActivity activity;

   RefreshRunnable(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void run() {
      activity.showDownloadProgress();
   }
}
