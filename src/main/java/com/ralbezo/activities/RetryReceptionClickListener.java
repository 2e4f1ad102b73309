package com.ralbezo.activities;

import android.view.View;

class RetryReceptionClickListener implements View.OnClickListener {

    final CheckSMSServerReceptionResultActivity activity;

    RetryReceptionClickListener(CheckSMSServerReceptionResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Retries for the number the activity already holds.
        activity.retryReception(activity.phoneNumber);
    }
}
