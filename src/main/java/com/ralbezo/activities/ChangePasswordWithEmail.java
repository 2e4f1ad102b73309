/*
 * Offers to reset the password by e-mail, showing the address stored under "em" in the explanatory
 * text. The yes and no buttons go to their own listeners. Back, a cancelled result or result 25
 * from request 200 report 1464 to the caller, meaning the user left the flow.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;

public class ChangePasswordWithEmail extends GenericActivity {
    public ChangePasswordWithEmail() {
        super(R.layout.change_password_verification_email, R.string.change_password_title);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.changePwdText1)).setText(getString(R.string.change_password_email_part1, PreferenceStore.getString(this, "em", "")));

        ((Button) findViewById(R.id.changePwdEmailYes)).setOnClickListener(new ChangePasswordEmailListener(this));
        ((Button) findViewById(R.id.changePwdEmailNo)).setOnClickListener(new ChangePasswordCloseListener(this));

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
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 200 is handled, and only a cancel or 25 closes this screen; other results
        // leave it open.
        switch (requestCode) {
            case 200:
                switch (resultCode) {
                    case RESULT_CANCELED:
                    case 25:
                        setResult(1464);
                        finish();
                        break;
                }
        }
    }

}
