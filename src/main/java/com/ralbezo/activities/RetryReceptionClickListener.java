package com.ralbezo.activities;

import android.view.View;

class RetryReceptionClickListener implements View.OnClickListener {

    final CheckSMSServerReceptionResultActivity activity;

    RetryReceptionClickListener(CheckSMSServerReceptionResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Sends the password SMS again with the password the activity already holds.
        activity.sendPassword(activity.password);
    }
}
