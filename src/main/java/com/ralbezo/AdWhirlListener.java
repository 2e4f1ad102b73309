/*
 * Receives AdWhirl's generic ad callback and ignores it; the activity and ad layout passed to the
 * constructor are kept as fields.
 */
package com.ralbezo;

import com.adwhirl.AdWhirlLayout;

class AdWhirlListener implements com.adwhirl.AdWhirlListener {
   final RalbezoActivity activity;
   private final AdWhirlLayout adLayout;

   AdWhirlListener(RalbezoActivity activity, AdWhirlLayout adLayout) {
      this.activity = activity;
      this.adLayout = adLayout;
   }


   @Override
   public void adWhirlGeneric() {
   }
}
