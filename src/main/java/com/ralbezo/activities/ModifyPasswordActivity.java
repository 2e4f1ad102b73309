/*
 * Collects a username and password, checks them locally, and then sends a text packet containing
 * only the username to the server through RequestSender, with this activity as the response
 * listener. The server's reply code decides what happens next. Code 20 opens
 * SendModifyPasswordSmsActivity with both credentials, and that screen's result is passed straight
 * back to this activity's caller. Code 63 sets an error message and shows a dialog through a
 * runnable posted to the UI thread. The username field is pre-filled from the "us" preference when
 * one is saved.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;

public class ModifyPasswordActivity extends GenericActivity implements ResponseListener {
    private static final String CLASS_NAME = ModifyPasswordActivity.class.getCanonicalName();

    private TextView usernameView, passwordView;
    private String username, password;

    public ModifyPasswordActivity() {
        super(R.layout.modify_password, R.string.modify_password_title);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Call the superclass method
        super.onCreate(savedInstanceState);
        // Only the presence of the extra matters, not its value; when it is present the exit
        // button is hidden and never gets a listener.
        boolean hideExitButton = getIntent().hasExtra("hide_exit_button");
        setupViews(hideExitButton);
    }

    private void setupViews(boolean hideExitButton) {
        Button sendButton = (Button) findViewById(R.id.send_data);
        Button backButton = (Button) findViewById(R.id.back_button);
        Button exitButton = (Button) findViewById(R.id.exit_button);
        usernameView = (TextView) findViewById(R.id.usernameField);
        passwordView = (TextView) findViewById(R.id.passwordField);

        // An empty default means no saved username, so the field is left empty and focus is not
        // moved; otherwise focus goes to the password field.
        String saved = PreferenceStore.getString(this, "us", "");

        if (!saved.equals("")) {
            usernameView.setText(saved);
            passwordView.requestFocus();
        }

        sendButton.setOnClickListener(new ModifyPasswordSaveClickListener(this));
        backButton.setOnClickListener(new ModifyPasswordCancelClickListener(this));
        if (hideExitButton)
            exitButton.setVisibility(View.GONE);
        else
            exitButton.setOnClickListener(new ModifyPasswordConfirmClickListener(this));
    }

    /**
     * Checks run in order and stop at the first failure, each setting errorMessage before
     * showErrorDialog. For example, username "ab" fails the length check even when the password is
     * empty. The equality test ignores case, so "Mario" with "mario" is rejected. The values are
     * kept in fields so that openSendSmsActivity can pass them on later.
     */
    protected void submit() {
        username = usernameView.getText().toString();
        password = passwordView.getText().toString();

        if (Util.isEmpty(username)) {
            errorMessage = getString(R.string.err_user_empty);
            showErrorDialog();
        } else if (username.length() < 3) {
            errorMessage = getString(R.string.err_username_less_than_3);
            showErrorDialog();
        } else if (Util.isEmpty(password)) {
            errorMessage = getString(R.string.err_pass_empty);
            showErrorDialog();
        } else if (password.length() < 5) {
            errorMessage = getString(R.string.err_pass_less_than_5_char);
            showErrorDialog();
        } else if (username.equalsIgnoreCase(password)) {
            errorMessage = getString(R.string.err_username_password_equal);
            showErrorDialog();
        } else {
            showProgressResource(R.string.change_password_in_progress);
            // Only the username goes to the server here; the password stays on the device until it
            // is handed to the SMS screen.
            Payload pac = PacketFactory.createTextPacket(username);

            // Send the request to server
            if (requestSender == null) {
                requestSender = RequestSender.getInstance();
            }

            // This activity is registered as the listener, so the reply arrives in onResponse.
            requestSender.send(pac, this, false, false);
        }
    }

    /**
     * The progress ring is hidden for every reply, but only codes 20 and 63 lead to further
     * action; any other code is silently ignored.
     */
    public void onResponse(ServerResponse serverResponse, String requestType) {
        // Hide the loading ring when the server responds
        dismissProgress();
        int serverResponseCode = serverResponse.getCode();
        switch (serverResponseCode) {
            case 0x14:// 20 Modify Password available
                openSendSmsActivity();
                break;

            case 0x3F: // 63 PN required
                errorMessage = getString(R.string.modify_password_ko_pn_required);
                // The dialog is shown through runOnUiThread, so it appears on the UI thread
                // whatever thread delivers the response.
                runOnUiThread(new ModifyPasswordShowDialogRunnable(this));
                break;
        } // switch

    }

    private void openSendSmsActivity() {
        Intent intent = new Intent(ModifyPasswordActivity.this,
                SendModifyPasswordSmsActivity.class);
        intent.putExtra("username",
                username);
        intent.putExtra("password",
                password);
        // Request code 0 is the value onActivityResult checks to recognise the SMS screen's
        // result.
        startActivityForResult(intent, 0);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The SMS screen's result code and data are passed on unchanged, and this screen closes,
        // so the original caller sees the final outcome directly.
        if (requestCode == 0) {
            setResult(resultCode, data);
            finish();
        } else
            super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;

        switch (id) {

            // Dialog 0 uses the fixed PN-required text rather than errorMessage, and cancelling it
            // is handled by ModifyPasswordCancelDialogListener.
            case 0:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error);
                builder.setMessage(R.string.modify_password_ko_pn_required);
                builder.setOnCancelListener(new ModifyPasswordCancelDialogListener(this));
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
}
