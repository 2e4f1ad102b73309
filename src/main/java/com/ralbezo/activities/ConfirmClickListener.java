/*
 * Dialog button listener that, whichever button was pressed, asks the temporary-password activity
 * to resend the temporary password using the text field it was given.
 */
package com.ralbezo.activities;

import android.content.DialogInterface;
import android.widget.EditText;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final TmpPasswordNewRequestActivity activity;
    private final EditText textField;

    ConfirmClickListener(TmpPasswordNewRequestActivity activity, EditText textField) {
        this.activity = activity;
        this.textField = textField;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.resendTmpPassword(textField); // resend
    }

}
