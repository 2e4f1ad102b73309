/*
 * On click, shows a progress message, then submits a retrying request to the shared static task
 * runner. The request is built from the screen's password and new-user flag.
 */
package com.ralbezo.activities;

import android.view.View;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.util.RetryingRequest;

class CheckReceptionClickListener implements View.OnClickListener {

    final CheckSMSServerReceptionResultActivity activity;

    CheckReceptionClickListener(CheckSMSServerReceptionResultActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Progress is shown before the request is queued.
        activity.showProgressResource(R.string.check_sms_receiving);
        RetryingRequest t = new RetryingRequest(activity, activity.password, activity.newUserSubscribing);
        RalbezoActivity.taskRunner.submit(t);
    }
}
