package com.ralbezo.activities;

import android.content.DialogInterface;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.util.ContactManager;

/**
 * Dialog click that shows a wait status, refreshes contacts and then the conversation list, and
 * finally calls postUpdate. The pressed button index is not checked.
 */
class PreferencesResetDialogListener implements DialogInterface.OnClickListener
{
    final RalbezoPreferencesActivity activity;
    
    PreferencesResetDialogListener(final RalbezoPreferencesActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // The status is set before the refresh calls, which run one after another on this thread.
        this.activity.showStatus(this.activity.getString(R.string.please_wait));
        ContactManager.getInstance(this.activity).refresh();
        RalbezoActivity.getInstance().refreshConversations();
        this.activity.postUpdate();        
    }
}
