package com.ralbezo.activities;

import android.view.View;

class StatusRetryClickListener implements View.OnClickListener
{
    final StatusUpdateServiceActivity activity;
    
    StatusRetryClickListener(StatusUpdateServiceActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View v)
    {
        // Retry resends the stored statusText instead of reading the input field again.
        this.activity.updateStatus(this.activity.statusText);
    }
}
