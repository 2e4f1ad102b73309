package com.ralbezo.activities;

import android.view.View;

class StatusToggleClickListener implements View.OnClickListener
{
    final StatusUpdateServiceActivity activity;
    
    StatusToggleClickListener(StatusUpdateServiceActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View view)
    {
        // Opens the service selection; leaving it with back keeps this screen open.
        this.activity.setFinishOnBack(false);
    }
}
