/*
 * Sends the association SMS again through AssociateNewNumberActivity.sendSms each time the retry
 * view is clicked.
 */
package com.ralbezo.activities;

import android.view.View;

class AssociateNumberRetryListener implements android.view.View.OnClickListener
{

  AssociateNumberRetryListener(AssociateNewNumberActivity associatenewnumberactivity)
  {
    activity = associatenewnumberactivity;
  }

  public void onClick(View view)
  {
    activity.sendSms();
  }

  final AssociateNewNumberActivity activity;
}
