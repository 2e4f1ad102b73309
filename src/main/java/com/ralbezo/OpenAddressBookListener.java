/*
 * View click handler that launches AddressBookActivity with the extra screen_type set to 0. After
 * the launch, it hides the activity's search bar only if searchVisible is true; the launch happens
 * in every case.
 */
package com.ralbezo;

import android.content.Intent;
import android.view.View;

import com.ralbezo.activities.AddressBookActivity;

// opens the address book
class OpenAddressBookListener implements View.OnClickListener {
   final RalbezoActivity activity;

   OpenAddressBookListener(RalbezoActivity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(View v) {
      Intent intent = new Intent(activity, AddressBookActivity.class);
      intent.putExtra("screen_type", 0);
      activity.startActivity(intent);
      if (activity.searchVisible) {
         activity.hideSearch();
      }
   }
}
