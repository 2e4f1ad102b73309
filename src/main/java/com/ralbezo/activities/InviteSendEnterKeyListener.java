package com.ralbezo.activities;

import android.view.KeyEvent;
import android.view.View;

class InviteSendEnterKeyListener implements View.OnKeyListener
{
    final InviteFriendViaSms activity;
    
    InviteSendEnterKeyListener(final InviteFriendViaSms activity)
    {
        this.activity = activity;
    }
    
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        // Enter calls sendInvite. Returning false lets the view handle the key as well.
        if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
            activity.sendInvite();
        return false;
    }
}
