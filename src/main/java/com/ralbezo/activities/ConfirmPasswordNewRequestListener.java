/*
 * Opens TmpPasswordNewRequestActivity with request code 2 when clicked, so its result returns to
 * ConfirmPasswordActivity.onActivityResult under that code.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.view.View;

class ConfirmPasswordNewRequestListener implements android.view.View.OnClickListener
{

  ConfirmPasswordNewRequestListener(ConfirmPasswordActivity confirmpasswordactivity)
  {
    activity = confirmpasswordactivity;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(activity, TmpPasswordNewRequestActivity.class);
    activity.startActivityForResult(intent, 2);
  }

  final ConfirmPasswordActivity activity;
}
