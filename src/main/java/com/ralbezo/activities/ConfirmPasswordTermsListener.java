/*
 * Opens the terms of service page through ConfirmPasswordActivity.openUrl, choosing the
 * Italian-site address when Util.isItalianLocale is true and the international one otherwise.
 */
package com.ralbezo.activities;

import android.view.View;

import com.ralbezo.util.Util;

class ConfirmPasswordTermsListener implements android.view.View.OnClickListener
{

  ConfirmPasswordTermsListener(ConfirmPasswordActivity confirmpasswordactivity)
  {
    activity = confirmpasswordactivity;
  }

  public void onClick(View view)
  {
    String s;
    if(Util.isItalianLocale())
      s = "http://www.sms-portal-it.example/index/terms-of-service/m/e/";
    else
      s = "http://www.sms-portal.example/index/terms-of-service/";
    activity.openUrl(s);
  }

  final ConfirmPasswordActivity activity;
}
