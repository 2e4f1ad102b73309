/*
 * Closes the modify-password SMS screen with result code 0, the value of Activity.RESULT_CANCELED,
 * so the caller sees the step as cancelled.
 */
package com.ralbezo.activities;

import android.view.View;

class SendModifyPasswordCloseListener implements android.view.View.OnClickListener
{

  SendModifyPasswordCloseListener(SendModifyPasswordSmsActivity sendmodifypasswordsmsactivity)
  {
    activity = sendmodifypasswordsmsactivity;
  }

  public void onClick(View view)
  {
    activity.setResult(0);
    activity.finish();
  }

  final SendModifyPasswordSmsActivity activity;
}
