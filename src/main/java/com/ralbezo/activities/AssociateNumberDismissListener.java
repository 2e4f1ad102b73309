/*
 * Dismisses the dialog and then finishes AssociateNewNumberActivity when the dialog button is
 * pressed, whichever button index arrives.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class AssociateNumberDismissListener implements android.content.DialogInterface.OnClickListener
{

  AssociateNumberDismissListener(AssociateNewNumberActivity associatenewnumberactivity)
  {
    activity = associatenewnumberactivity;
  }

  public void onClick(DialogInterface dialoginterface, int i)
  {
    dialoginterface.dismiss();
    activity.finish();
  }

  final AssociateNewNumberActivity activity;
}
