/*
 * Builds the full phone number from the country prefix chosen in the spinner plus the typed
 * digits, stores it on AccessActivity and, only if storing succeeds, sends the access request.
 */
package com.ralbezo.activities;

import android.view.View;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.error.AppException;
import com.ralbezo.util.Util;

class AccessSendClickListener implements android.view.View.OnClickListener
{

  AccessSendClickListener(AccessActivity accessactivity)
  {
    activity = accessactivity;
  }

  public void onClick(View view)
  {
    EditText edittext = (EditText)activity.findViewById(R.id.user_phone_number);
    // Takes the adapter entry at the selected position and keeps only the prefix part that
    // Util.extractCountryPrefix returns from it.
    String s = Util.extractCountryPrefix((String)activity.countryCodeSpinner.getAdapter().getItem(activity.countryCodeSpinner.getSelectedItemPosition()));
    String s1 = (new StringBuilder(String.valueOf(s))).append(edittext.getText().toString()).toString();
    try
    {
      activity.setPhoneNumber(s1);
    }
    catch(AppException appexception)
    {
      // A rejected number keeps its exception text as the message for dialog 0 and returns before
      // any request is sent.
      activity.errorMessage = appexception.toString();
      activity.showDialog(0);
      return;
    }
    activity.sendAccessRequest();
  }

  final AccessActivity activity;
}
