/*
 * Finishes the password change screen with result code 2 and a changeWithEmail extra set to true,
 * both read by the caller in onActivityResult.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.view.View;

class ChangePasswordEmailListener implements android.view.View.OnClickListener
{

  ChangePasswordEmailListener(ChangePasswordWithEmail changepasswordwithemail)
  {
    activity = changepasswordwithemail;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent();
    intent.putExtra("changeWithEmail", true);
    activity.setResult(2, intent);
    activity.finish();
  }

  final ChangePasswordWithEmail activity;
}
