package com.ralbezo.activities;

import android.view.View;

class InviteSubmitClickListener implements View.OnClickListener
{
    final InviteFriendViaSms activity;
    
    InviteSubmitClickListener(final InviteFriendViaSms activity)
    {
        this.activity = activity;
    }
    
    public void onClick(final View view)
    {
        // A button click calls sendInvite, not the submitInvite used by the Enter keys.
        activity.sendInvite();
    }
}
