/*
 * Button handler that has the phone validation screen send its validation SMS; the view is
 * ignored.
 */
package com.ralbezo.activities;

import android.view.View;

class ValidateClickListener2 implements View.OnClickListener {

    final ValidatePhoneNumberActivity activity;

    ValidateClickListener2(ValidatePhoneNumberActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.sendValidationSms();
    }
}
