/*
 * Login button click listener that leaves all checks and sending to the activity's submitLogin.
 */
package com.ralbezo.activities;

import android.view.View;

class LoginSubmitClickListener implements View.OnClickListener
{
    final EnterPasswordForLoginActivity activity;
    
    LoginSubmitClickListener(EnterPasswordForLoginActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View v)
    {
        this.activity.submitLogin();
    }
}
