package com.ralbezo.activities;

import android.view.View;
import android.widget.LinearLayout;

import com.ralbezo.R;

/**
 * Shows the phone check text and hides the background text, then reports the failed check
 */
class CheckFailedRunnable implements Runnable {

    final ValidatePhoneNumberCheckActivity activity;

    CheckFailedRunnable(ValidatePhoneNumberCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        //changes visibility of the text layouts
        ((LinearLayout) activity.findViewById(R.id.validation_phone_check_text)).setVisibility(View.VISIBLE);
        ((LinearLayout) activity.findViewById(R.id.validation_phone_check_background_text)).setVisibility(View.GONE);
        activity.errorMessage = activity.getString(R.string.validate_phone_check_failed);
        activity.showErrorDialog();
    }

}
