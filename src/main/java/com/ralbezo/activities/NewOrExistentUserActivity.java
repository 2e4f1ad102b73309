/*
 * Lets the user choose between registration and login. Each button starts a screen for a result:
 * request code 0 for registration, and code 1 for login with scrType 0. Returning results decide
 * whether this screen closes. Registration returning 1 closes it. Login returning 25 passes 25 on
 * to the caller and then closes it. Login returning 11 or 12 closes it without setting a result.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.ralbezo.R;

public class NewOrExistentUserActivity extends GenericActivity {

    public NewOrExistentUserActivity() {
        super(R.layout.new_user_or_registration, R.string.title_setup_first_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call the superclass method
        super.onCreate(savedInstanceState);

        Button registrationButton = (Button) findViewById(R.id.subscriptionButton);
        Button loginButton = (Button) findViewById(R.id.signinButton);

        registrationButton.setOnClickListener(new NewOrExistentUserRegisterClickListener(this));
        loginButton.setOnClickListener(new NewOrExistentUserLoginClickListener(this));

    }

    /**
     * Back is consumed here and returns true, giving the caller result 1; other keys go to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean b = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1);
            finish();
        } else
            b = super.onKeyDown(keyCode, event);
        return b;
    }

    final void openRegistration() {
        startActivityForResult(new Intent(NewOrExistentUserActivity.this, RegistrationActivity.class), 0);
    }

    final void openLogin() {
        Intent i = new Intent(NewOrExistentUserActivity.this, LoginActivity.class);
        i.putExtra("scrType", 0);
        startActivityForResult(i, 1);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                switch (resultCode) {

                    // Any other registration result leaves this screen open.
                    case 1:
                        finish();
                        break;
                }
                break;
            case 1:
                switch (resultCode) {
                    // Code 25 is passed on to the caller before falling through to finish; any
                    // unlisted code keeps the screen open.
                    case 25:
                        setResult(25);
                        // falls through to finish
                    case 11:
                    case 12:
                        finish();
                        break;
                }
                break;
        }
    }

}
