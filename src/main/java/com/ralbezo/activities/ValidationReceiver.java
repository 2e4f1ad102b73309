/*
 * Receives the send-status broadcast for each validation SMS part, and every result first
 * dismisses progress. Successes count parts until all are sent; any failure shows an error dialog.
 */
package com.ralbezo.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.ralbezo.R;

class ValidationReceiver extends BroadcastReceiver {

    final ValidatePhoneNumberActivity activity;

    ValidationReceiver(ValidatePhoneNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.dismissProgress();

        switch(getResultCode()) {
        case Activity.RESULT_OK:
            activity.sentPartIndex++;
            // The check screen opens only when sentPartIndex reaches sentPartCount.
            if(activity.sentPartIndex == activity.sentPartCount) {
                activity.openCheckActivity();
            }
            break;

        // Radio-off, null-PDU and every other non-OK code take the error branch without advancing
        // sentPartIndex. For example, with 3 parts where the second fails, the index stays at 1.
        case SmsManager.RESULT_ERROR_RADIO_OFF:
        case SmsManager.RESULT_ERROR_NULL_PDU:
        default:
            activity.errorMessage = activity.getString(R.string.associate_new_number_ko);
            activity.showErrorDialog();
        }
    }
}
