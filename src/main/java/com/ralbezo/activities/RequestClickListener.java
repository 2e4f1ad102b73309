/*
 * Button listener that passes every click to the temporary-password activity's
 * sendTmpPasswordRequest, whichever view was clicked.
 */
package com.ralbezo.activities;

import android.view.View;

class RequestClickListener implements View.OnClickListener {

    final TmpPasswordNewRequestActivity activity;

    RequestClickListener(TmpPasswordNewRequestActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.sendTmpPasswordRequest();
    }
}
