/*
 * Closes the password change screen with result code 3, which the caller receives in
 * onActivityResult.
 */
package com.ralbezo.activities;

import android.view.View;

class ChangePasswordCloseListener implements android.view.View.OnClickListener
{

  ChangePasswordCloseListener(ChangePasswordWithEmail changepasswordwithemail)
  {
    activity = changepasswordwithemail;
  }

  public void onClick(View view)
  {
    activity.setResult(3);
    activity.finish();
  }

  final ChangePasswordWithEmail activity;
}
