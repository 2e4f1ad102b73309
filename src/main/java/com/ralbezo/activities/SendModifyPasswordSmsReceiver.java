package com.ralbezo.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbezo.R;

class SendModifyPasswordSmsReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Runs once per sent SMS part and dismisses the progress. Dialog 3 appears when successful
        // parts reach totalParts. Every failing part shows the error dialog again.
        activity.dismissProgress();
        switch(getResultCode())
        {
            case Activity.RESULT_OK:
                activity.sentParts++;
                if(activity.sentParts == activity.totalParts)
                    activity.showDialog(3);
                break;
            default:
                activity.errorMessage = activity.getString(R.string.associate_new_number_ko);
                activity.showErrorDialog();
                break;
        }
    }
    
    final SendModifyPasswordSmsActivity activity;
    
    SendModifyPasswordSmsReceiver(final SendModifyPasswordSmsActivity activity)
    {
        super();
        this.activity = activity;
    }
}
