package com.ralbezo.activities;

import android.view.View;
import android.widget.EditText;

import com.ralbezo.error.RalbezoException;

class ChangePasswordPhoneClickListener implements View.OnClickListener
{
    private final EditText text;
    final ChangePasswordEnterPhone phone;
    
    ChangePasswordPhoneClickListener(final ChangePasswordEnterPhone phone, final EditText text)
    {
        this.phone = phone;
        this.text = text;
    }
    
    public void onClick(View view)
    {
        // An invalid number raises RalbezoException. Its text is shown in dialog 0 and no code
        // request is sent.
        try
        {
            this.phone.setPhoneNumber(this.text.getText().toString());
        }
        catch(RalbezoException e)
        {
            this.phone.errorMessage = e.toString();
            this.phone.showDialog(0);
            return;
        }
        this.phone.sendCodeRequest();
    }
}
