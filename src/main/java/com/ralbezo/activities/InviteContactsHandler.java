/*
 * Passes contacts to the invite screen. Message 1 carries an ArrayList in obj that goes to
 * fillRecipientsField, and other codes are ignored.
 */
package com.ralbezo.activities;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class InviteContactsHandler extends Handler
{
    final InviteFriendViaSms activity;
    
    InviteContactsHandler(final InviteFriendViaSms activity)
    {
        super();
        this.activity = activity;
    }
    
    public void handleMessage(final Message msg)
    {
        switch(msg.what)
        {
            case 1:
                // The raw cast throws ClassCastException if obj is not an ArrayList.
                this.activity.fillRecipientsField((ArrayList)msg.obj);
                break;
        }
    }
}
