package com.ralbezo.activities;

import android.view.View;

class ActivationCodeSubmitClickListener implements View.OnClickListener
{
    final ActivationCodeRequestActivity activity;
    
    ActivationCodeSubmitClickListener(ActivationCodeRequestActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View v)
    {
        // Submit click; the number check and confirmation are handled by confirmPhoneNumber.
        this.activity.confirmPhoneNumber();
    }
}
