/*
 * Closes the dialog shown by the status-update service selection screen; no selection or stored
 * service state changes.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;

class DismissServicesClickListener implements DialogInterface.OnClickListener {

    final StatusUpdateServicesSelectActivity activity;

    DismissServicesClickListener(StatusUpdateServicesSelectActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
