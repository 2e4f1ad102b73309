/*
 * Handles the password submit button. A new subscriber's password is taken from the text field and
 * validated; otherwise the stored password is read. The password is then saved under key "pw" and
 * sent through the activity.
 */
package com.ralbezo.activities;

import android.view.View;
import android.widget.EditText;

import com.ralbezo.error.RalbezoException;
import com.ralbezo.prefs.PreferenceStore;

class PasswordSubmitClickListener implements View.OnClickListener {

    final SendPasswordViaSMSActivity activity;
    private final EditText textField;

    PasswordSubmitClickListener(SendPasswordViaSMSActivity activity, EditText textField) {
        this.activity = activity;
        this.textField = textField;
    }

    public void onClick(View v) {
        try {
            if(activity.newUserSubscribing) {
                activity.password = textField.getText().toString();
                // Validation runs only on the new-subscriber path; a stored password is not
                // validated.
                activity.validatePassword(activity.password);
            }
            else {
                // recover pass.
                activity.password = PreferenceStore.getPassword(activity);
            }
        }
        catch(RalbezoException e) {
            activity.errorMessage = e.toString();
            // A RalbezoException from either path shows dialog 0 and stops; nothing is saved or
            // sent.
            activity.showDialog(0);
            return;
        }

        // Saving happens only after a password was obtained without an exception, and before it is
        // sent.
        PreferenceStore.putString(activity, "pw", activity.password);

        activity.sendPassword(activity.password);
    }
}
