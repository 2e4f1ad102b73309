/*
 * Forwards every click on the view it is attached to into the activity's verifyAccessCode call.
 */
package com.ralbezo.activities;

import android.view.View;

class AccessCodeClickListener implements View.OnClickListener {

    final AccessCodeActivity activity;

    AccessCodeClickListener(AccessCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.verifyAccessCode();
    }
}
