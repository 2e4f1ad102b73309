/*
 * Opens the privacy page through ConfirmPasswordActivity.openUrl, choosing the Italian-site
 * address when Util.isItalianLocale is true and the international address otherwise.
 */
package com.ralbezo.activities;

import android.view.View;

import com.ralbezo.util.Util;

class ConfirmPasswordPrivacyListener implements android.view.View.OnClickListener
{

  ConfirmPasswordPrivacyListener(ConfirmPasswordActivity confirmpasswordactivity)
  {
    activity = confirmpasswordactivity;
  }

  public void onClick(View view)
  {
    String s;
    if(Util.isItalianLocale())
      s = "http://www.sms-portal-it.example/index/privacy/m/e/";
    else
      s = "http://www.sms-portal.example/index/privacy/";
    activity.openUrl(s);
  }

  final ConfirmPasswordActivity activity;
}
