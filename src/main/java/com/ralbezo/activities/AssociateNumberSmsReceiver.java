package com.ralbezo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbezo.R;

class AssociateNumberSmsReceiver extends BroadcastReceiver
{

  AssociateNumberSmsReceiver(AssociateNewNumberActivity associatenewnumberactivity)
  {
    activity = associatenewnumberactivity;
  }

  public void onReceive(Context context, Intent intent)
  {
    // Progress is dismissed on every sent-report, whether that part succeeded or failed.
    activity.dismissProgress();
    switch(getResultCode())
    {
      // -1 is Activity.RESULT_OK. Success is shown only once every part has reported.
      case -1:
        // one more part sent; all parts sent means success
        activity.sentPartCount = activity.sentPartCount + 1;
        if(activity.sentPartCount == activity.partCount)
          activity.showDialog(1);
        break;
      // Any other code is a send failure; one failed part shows the error even if others succeed.
      default:
        activity.errorMessage = activity.getString(R.string.associate_new_number_ko);
        activity.showErrorDialog();
        break;
    }
  }

  final AssociateNewNumberActivity activity;
}
