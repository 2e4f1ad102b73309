package com.ralbezo.activities;

import android.view.View;

/**
 * Click handler for the validation button; it is bound to one ValidatePhoneNumberCheckActivity.
 */
class CheckSmsClickListener implements View.OnClickListener {

    final ValidatePhoneNumberCheckActivity activity;

    CheckSmsClickListener(ValidatePhoneNumberCheckActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // progress message resource
        activity.showProgressResource(2131296738);

        activity.sendValidationRequest();
        // Set after the request is issued, so the flag marks a request that has already been sent.
        activity.waitingForResult = true;
    }
}
