/*
 * A TimerTask that, on each run, increments the activity's pollCount and then asks the activity to
 * send another validation request.
 */
package com.ralbezo.activities;

import java.util.TimerTask;

class RetryCountTask extends TimerTask {
    final ValidatePhoneNumberCheckActivity activity;

    RetryCountTask(ValidatePhoneNumberCheckActivity activity) {
        this.activity = activity;

    }

    public void run() {
        ++this.activity.pollCount; //increment the poll count
        this.activity.sendValidationRequest();
    }
}
