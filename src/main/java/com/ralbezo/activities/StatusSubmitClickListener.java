package com.ralbezo.activities;

import android.view.View;

/**
 * Replace-image button click that delegates entirely to the activity's showSourceChooser.
 */
class StatusSubmitClickListener implements View.OnClickListener
{
    final StatusUpdateServiceActivity activity;
    
    StatusSubmitClickListener(StatusUpdateServiceActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View view)
    {
        this.activity.showSourceChooser();
    }
}
