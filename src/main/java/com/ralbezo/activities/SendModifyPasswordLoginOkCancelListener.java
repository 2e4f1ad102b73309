package com.ralbezo.activities;

import android.content.DialogInterface;
import android.content.Intent;

class SendModifyPasswordLoginOkCancelListener implements android.content.DialogInterface.OnCancelListener
{

  SendModifyPasswordLoginOkCancelListener(SendModifyPasswordSmsActivity sendmodifypasswordsmsactivity)
  {
    activity = sendmodifypasswordsmsactivity;
  }

  /**
   * Cancelling the dialog hands back the last response and the credentials under result code 10,
   * then closes.
   */
  public void onCancel(DialogInterface dialoginterface)
  {
    Intent intent = new Intent();
    intent.putExtra("responseSimpleVar", activity.lastResponse);
    intent.putExtra("username", activity.username);
    intent.putExtra("password", activity.password);
    activity.setResult(10, intent);
    activity.finish();
  }

  final SendModifyPasswordSmsActivity activity;
}
