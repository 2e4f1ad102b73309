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
        // The contacts button opens the address book to pick the recipients.
        activity.openAddressBook();
    }
}
