/*
 * Button handler that asks the password-change screen to send its SMS; the clicked view is
 * ignored.
 */
package com.ralbezo.activities;

import android.view.View;

class ChangePasswordClickListener implements View.OnClickListener {

    final SendModifyPasswordSmsActivity activity;

    ChangePasswordClickListener(SendModifyPasswordSmsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.sendSms();
    }
}
