/*
 * Routes messages posted to this handler to AccessActivity on the handler's thread: what 1 shows
 * the error dialog, 2 cancels access, 3 starts verification, and any other code is ignored.
 */
package com.ralbezo.activities;

import android.os.Handler;
import android.os.Message;

class AccessMessageHandler extends Handler
{

  AccessMessageHandler(AccessActivity accessactivity)
  {
    activity = accessactivity;
  }

  public void handleMessage(Message message)
  {
    switch(message.what)
    {
      case 1:
        activity.showErrorDialog();
        break;
      case 2:
        activity.cancelAccess();
        break;
      case 3:
        activity.startVerification();
        break;
      default:
        break;
    }
  }

  final AccessActivity activity;
}
