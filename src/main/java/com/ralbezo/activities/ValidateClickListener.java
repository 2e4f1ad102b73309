/*
 * Button listener that passes every click to the phone-number check activity's sendCheckSms,
 * whichever view was clicked.
 */
package com.ralbezo.activities;

import android.view.View;

class ValidateClickListener implements View.OnClickListener {

    final ValidatePhoneNumberCheckActivity activity;

    ValidateClickListener(ValidatePhoneNumberCheckActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.sendCheckSms();
    }
}
