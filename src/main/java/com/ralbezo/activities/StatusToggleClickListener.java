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
        // Despite the toggle name, this click always hides the status and never shows it.
        this.activity.setStatusVisible(false);
    }
}
