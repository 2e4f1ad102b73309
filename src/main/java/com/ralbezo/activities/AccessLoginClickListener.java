/*
 * Opens the login screen when the attached view is clicked, passing screen type 0 and request code
 * 1 so the result comes back to AccessActivity.onActivityResult under that code.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.view.View;

class AccessLoginClickListener implements android.view.View.OnClickListener
{

  AccessLoginClickListener(AccessActivity accessactivity)
  {
    activity = accessactivity;
  }

  public void onClick(View view)
  {
    Intent intent = new Intent(activity, LoginActivity.class);
    intent.putExtra("scrType", 0);
    activity.startActivityForResult(intent, 1);
  }

  final AccessActivity activity;
}
