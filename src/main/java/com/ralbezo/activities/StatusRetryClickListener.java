/*
 * Click listener that passes the activity's attachedUri to viewImage. The URI is read when the
 * click happens, not when the listener is built.
 */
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
        // Opens a preview of the attached image.
        this.activity.viewImage(this.activity.attachedUri);
    }
}
