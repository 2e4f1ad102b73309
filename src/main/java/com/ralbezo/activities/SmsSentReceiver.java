/*
 * Broadcast receiver for the phone-number check screen. It hides that screen's progress on every
 * broadcast, and each OK result advances the activity's sent-part counter. Any other result code
 * shows the associate_new_number_ko error dialog.
 */
package com.ralbezo.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbezo.R;

class SmsSentReceiver extends BroadcastReceiver {

    final ValidatePhoneNumberCheckActivity activity;

    SmsSentReceiver(ValidatePhoneNumberCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        activity.dismissProgress();

        switch (getResultCode()) {
            case Activity.RESULT_OK:
                activity.sentPartIndex++;
                // Polling starts only when the counter reaches the part count exactly; for
                // example, with 3 parts it starts after the third OK broadcast, and failures never
                // advance the counter.
                if (activity.sentPartIndex == activity.sentPartCount)
                    activity.startPollingTimer();
                break;
            default:
                activity.errorMessage = activity.getString(R.string.associate_new_number_ko);
                activity.showErrorDialog();
                break;
        }
    }
}
