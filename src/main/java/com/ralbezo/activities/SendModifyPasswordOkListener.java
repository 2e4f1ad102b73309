/*
 * Dialog button handler that ends the modify-password SMS screen through finishWithSuccess,
 * ignoring the dialog and the button index.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class SendModifyPasswordOkListener implements android.content.DialogInterface.OnClickListener
{

  SendModifyPasswordOkListener(SendModifyPasswordSmsActivity sendmodifypasswordsmsactivity)
  {
    activity = sendmodifypasswordsmsactivity;
  }

  public void onClick(DialogInterface dialoginterface, int i)
  {
    activity.finishWithSuccess();
  }

  final SendModifyPasswordSmsActivity activity;
}
