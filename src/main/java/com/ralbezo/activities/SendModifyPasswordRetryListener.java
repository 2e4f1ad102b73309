/*
 * Dialog button handler that sends the login request again through
 * SendModifyPasswordSmsActivity.sendLoginRequest, whichever button was pressed.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class SendModifyPasswordRetryListener implements android.content.DialogInterface.OnClickListener
{

  SendModifyPasswordRetryListener(SendModifyPasswordSmsActivity sendmodifypasswordsmsactivity)
  {
    activity = sendmodifypasswordsmsactivity;
  }

  public void onClick(DialogInterface dialoginterface, int i)
  {
    activity.sendLoginRequest();
  }

  final SendModifyPasswordSmsActivity activity;
}
