/*
 * Resubmits the password through ConfirmPasswordActivity.submitPassword each time the retry view
 * is clicked.
 */
package com.ralbezo.activities;

import android.view.View;

class ConfirmPasswordRetryListener implements android.view.View.OnClickListener
{

  ConfirmPasswordRetryListener(ConfirmPasswordActivity confirmpasswordactivity)
  {
    activity = confirmpasswordactivity;
  }

  public void onClick(View view)
  {
    activity.submitPassword();
  }

  final ConfirmPasswordActivity activity;
}
