/*
 * Finishes AssociateNewNumberActivity when the attached view is clicked, closing the number
 * association screen.
 */
package com.ralbezo.activities;

import android.view.View;

class AssociateNumberFinishListener implements android.view.View.OnClickListener
{

  AssociateNumberFinishListener(AssociateNewNumberActivity associatenewnumberactivity)
  {
    activity = associatenewnumberactivity;
  }

  public void onClick(View view)
  {
    activity.finish();
  }

  final AssociateNewNumberActivity activity;
}
