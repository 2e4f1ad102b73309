/*
 * First step of a password reset: the user enters a phone number and a code request is sent for it
 * through CommandResponseHandler. The handler reports back through the ProgressListener callbacks.
 * A sent code leads to the SMS interception screen, and a returned message leads to the e-mail
 * screen. Result codes from those screens are passed up to this screen's caller.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.error.MessageException;
import com.ralbezo.callback.ProgressListener;
import com.ralbezo.util.CommandResponseHandler;
import com.ralbezo.util.Util;

public class ChangePasswordEnterPhone extends GenericActivity implements ProgressListener {


    private String phone;
    /**
     * Read from the "fromsettings" extra; when it is false, pressing back reports 1464 to the
     * caller.
     */
    private boolean fromSettings = false;

    public ChangePasswordEnterPhone() {
        super(R.layout.change_password_request_code, R.string.change_password_title);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();

        Bundle bundle = i.getExtras();
        fromSettings = bundle.getBoolean("fromsettings");

        EditText phoneTextField = (EditText) findViewById(R.id.newPwdPhoneNumberField);
        ((Button) findViewById(R.id.sendNumberForNewPwdButton)).setOnClickListener(new ChangePasswordPhoneClickListener(this, phoneTextField));

    }

    /**
     * Sends whatever number setPhoneNumber last stored, so that must run first.
     */
    final void sendCodeRequest() {
        showProgressResource(R.string.send_data);
        CommandResponseHandler h = new CommandResponseHandler(this);
        h.sendCommand(phone);
    }

    /**
     * A null number skips validation but is still passed to normalization. An invalid number
     * throws before the stored phone changes.
     */
    public void setPhoneNumber(final String phoneNo) throws MessageException {
        // validate first
        if(phoneNo != null) {
            Util.validatePhoneNumber(phoneNo);
        }
        phone = Util.normalizePhoneNumber(phoneNo);

    }

    @Override
    public void onCodeSent() {
        // Stores "as" 500 and the number so the reset step can be picked up later, then waits for
        // request 1 to return.
        PreferenceStore.putInt(this, "as", 500);
        PreferenceStore.putString(this, "ph", phone);

        Intent i = new Intent(this, InterceptChangePasswordSmsDialogActivity.class);
        i.putExtra("number", phone);
        dismissProgress();

        startActivityForResult(i, 1);
    }

    @Override
    public void onWarning(final String message) {
        dismissProgress();
        errorMessage = message;
        showDialog(0);
    }

    @Override
    public void onFinish() {
        setResult(3);
        finish();
    }

    @Override
    public void onMessage(final String message) {
        // "as" 501 and the message go into preferences; ChangePasswordWithEmail reads "em" back to
        // build its text.
        PreferenceStore.putInt(this, "as", 501);
        PreferenceStore.putString(this, "em", message);

        Intent i = new Intent(this, ChangePasswordWithEmail.class);
        dismissProgress();

        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1:

                switch (resultCode) {
                    // Result 2 means the password was changed; the caller gets username "+" plus
                    // the normalized number and the new password, when the child sent one back.
                    case 2:
                        if (data != null) {
                            Intent i = new Intent();
                            Bundle bundle = data.getExtras();
                            i.putExtra("username", "+" + phone);
                            i.putExtra("password", bundle.getString("password"));

                            setResult(2, i);
                        } else {
                            setResult(2);
                        }
                        finish();

                        break;
                    case 3:
                        setResult(3);
                        finish();
                        break;

                    // Result 11 asks for the code again with the same number.
                    case 11:
                        sendCodeRequest();
                        break;

                    // Selects account 6 but leaves this screen open.
                    case 332:
                        PreferenceStore.setSelectedAccount(this, 6);
                        break;

                    case 1464:
                        setResult(1464);
                        finish();
                        break;
                }
                break;

            default:

        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        boolean handled;

        // Back always closes this screen without sending a request.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // no change to previous activities
            if (fromSettings == false) {

                setResult(1464);

            }
            this.finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
