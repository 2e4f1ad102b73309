/*
 * Lets the user set a new password once a verification code has arrived. The phone and code come
 * from extras, or else from the stored "us" and "cpsmscode" preferences. Server replies land in
 * onResponse, and progress callbacks cover a resent code or a switch to e-mail. The outcome goes
 * to the caller as result 2 with the new password, 3 to finish, or 1464 when the user backs out.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.callback.ProgressListener;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.util.Util;

public class ChangePasswordWithCodeActivity extends GenericActivity implements ResponseListener, ProgressListener {
    EditText passwordField;
    EditText repeatPasswordField;
    String password;
    String repeatPassword;
    String phone;
    String code;

    public ChangePasswordWithCodeActivity() {
        super(R.layout.change_password_verification_code, R.string.change_password_title);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        passwordField = (EditText) findViewById(R.id.changePwdPwdField);
        repeatPasswordField = (EditText) findViewById(R.id.changePwdRepeatPwd);

        // set phone and code
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("phone"))
                phone = bundle.getString("phone");
            else
                phone = PreferenceStore.getString(this, "us", "");
            if (bundle.containsKey("code"))
                code = bundle.getString("code");
            else
                code = PreferenceStore.getString(this, "cpsmscode", "");
        }

        ((Button) findViewById(R.id.sendCodeAndPwdForChange)).setOnClickListener(new ChangePasswordWithCodeSubmitListener(this));
    }

    /**
     * Works on the password and repeatPassword fields, which must be filled before it runs. Both
     * values must match ignoring case, so "Secret" and "secret" pass, while "abcd" fails the
     * five-character minimum.
     */
    final void validatePassword() throws RalbezoException {
        if (Util.isEmpty(password)) {
            throw new RalbezoException(this.getString(R.string.err_pass_empty));

        }
        if ((password.length()) < 5) {
            throw new RalbezoException(this.getString(R.string.err_pass_less_than_5_char));
        } else if (!password.equalsIgnoreCase(repeatPassword)) {
            throw new RalbezoException(this.getString(R.string.err_password_repeated_not_equal));
        }
    }

    @Override
    public void onResponse(final ServerResponse response, final String operation) {
        switch (response.getCode()) {
            // Code 20 saves the new password locally and returns it in the "password" extra with
            // result 2.
            case 20:
                // save the new password and return it to the caller
                PreferenceStore.savePassword(this, password);

                Bundle extras = new Bundle();
                extras.putString("password", password);
                Intent resultIntent = new Intent();
                resultIntent.putExtras(extras);

                setResult(2, resultIntent);
                finish();

                dismissProgress();
                break;

            // Code 176 is shown as an info result rather than an error.
            case 176:
                infoMessage = response.getErrorMessage((String[]) null);
                dismissProgress();

                showResultDialog(true);
                break;

            default:
                errorMessage = response.getErrorMessage((String[]) null);
                dismissProgress();
                showErrorDialog();
                break;
        }
    }

    @Override
    public void onCodeSent() {
        dismissProgress();
        infoMessage = getString(R.string.change_pwd_new_verification_code_sent);

        showResultDialog(false);
    }

    @Override
    public void onWarning(final String message) {
        dismissProgress();
        errorMessage = message;
        showErrorDialog();
    }

    @Override
    public void onFinish() {
        dismissProgress();
        setResult(3);
        finish();
    }

    @Override
    public void onMessage(final String message) {
        PreferenceStore.putInt(this, "as", 501);
        PreferenceStore.putString(this, "em", message);

        Intent i = new Intent(this, ChangePasswordWithEmail.class);
        dismissProgress();

        startActivityForResult(i, 1);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1464);
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Results from the e-mail screen are passed up unchanged. Result 2 from there carries no
        // password extra.
        switch (requestCode) {
            case 1:
                switch (resultCode) {

                    case 3:
                        setResult(3);
                        finish();
                        break;

                    case 2:
                        setResult(2);
                        finish();
                        break;

                    case 1464:
                        setResult(1464);
                        finish();
                        break;

                }
                break;
        }

    }

}
