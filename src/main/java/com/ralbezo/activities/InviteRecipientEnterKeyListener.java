package com.ralbezo.activities;

import android.view.KeyEvent;
import android.view.View;

class InviteRecipientEnterKeyListener implements View.OnKeyListener
{
    final InviteFriendViaSms activity;
    
    InviteRecipientEnterKeyListener(final InviteFriendViaSms activity)
    {
        this.activity = activity;
    }
    
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        // Enter calls sendInvite. Returning false leaves the key unconsumed, so the view's
        // default handling still runs.
        if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
            activity.sendInvite();
        return false;
    }
}
