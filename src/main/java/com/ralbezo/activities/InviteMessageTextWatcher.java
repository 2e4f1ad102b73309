package com.ralbezo.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.ralbezo.util.Util;

class InviteMessageTextWatcher implements TextWatcher
{
    final InviteFriendViaSms activity;
    
    InviteMessageTextWatcher(final InviteFriendViaSms activity)
    {
        this.activity = activity;
    }
    
    public void onTextChanged(CharSequence sequence, int start, int before, int count)
    {
    }
    
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
    {
    }
    
    public void afterTextChanged(Editable editable)
    {
        // A value of -1 turns formatting off. A positive placeholderIndex puts a space before the
        // typed text, and the formatted result is trimmed before it is shown.
        if(this.activity.placeholderIndex != -1)
        {
            String text = editable.toString();
            if(this.activity.placeholderIndex > 0)
                text = " " + text;
            this.activity.messageView.setText(Util.format(this.activity.inviteMessage, text, this.activity.placeholderIndex).trim());
        }
    }    
}
