package com.ralbezo.activities;

import android.view.View;

/**
 * Send button click that asks the activity to send the status and keeps no state of its own.
 */
class StatusRefreshClickListener implements View.OnClickListener
{
    final StatusUpdateServiceActivity activity;
    
    StatusRefreshClickListener(final StatusUpdateServiceActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View view)
    {
        this.activity.inflateAttachmentView();
    }
}
