/*
 * Edits the default dialling prefix, which is stored under the "dp" preference, with "0039" used
 * when nothing is saved. Save checks the value with Util.isValidPrefix. A valid prefix is stored
 * and the screen closes. Anything else shows error dialog 0, whose message is refreshed each time
 * it is shown.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;

public class NationalPrefixActivity extends GenericActivity {

    private EditText prefixField;

    public NationalPrefixActivity() {
        super(R.layout.national_prefix, R.string.setup_national_prefix);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Call the superclass method
        super.onCreate(savedInstanceState);

        String prefix = PreferenceStore.getString(this, "dp", "0039");

        prefixField = (EditText) findViewById(R.id.nationalPrefixField);
        prefixField.setText(prefix);

        Button saveButton = (Button) findViewById(R.id.nationalPrefixSave);
        saveButton.setOnClickListener(new NationalPrefixClickListener(this));
    }

    protected void onStart() {
        super.onStart();

    }

    // Save from button
    final void savePrefix() {
        String prefix = prefixField.getText().toString();

        // Empty and invalid input give the same message; the empty check comes first, so
        // isValidPrefix never receives an empty string.
        if (Util.isEmpty(prefix)) {
            errorMessage = getString(R.string.err_default_prefix_not_valid);
            showErrorDialog();
        } else if (Util.isValidPrefix(prefix)) {
            PreferenceStore.putString(this, "dp", prefix); // save the prefix
            // The screen closes only after a successful save and sets no explicit result for its
            // caller.
            finish(); // end this activity
        } else {
            errorMessage = getString(R.string.err_default_prefix_not_valid);
            showErrorDialog();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch (id) {

            case 0: // error dialog
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error);
                builder.setMessage(errorMessage);
                dialog = createDialog(builder);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The cached dialog 0 is reused, so its message is set again from errorMessage before each
     * display.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        switch (id) {

            case 0: // error dialog
                ((AlertDialog) dialog).setMessage(errorMessage);
                break;
        }
    }

}
