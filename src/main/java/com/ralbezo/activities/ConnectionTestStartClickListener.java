/*
 * Start button click listener that delegates to the activity's startTest and keeps no state of its
 * own.
 */
package com.ralbezo.activities;

import android.view.View;

class ConnectionTestStartClickListener implements View.OnClickListener
{
    final ConnectionTestActivity activity;
    
    ConnectionTestStartClickListener(final ConnectionTestActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View view)
    {
        this.activity.startTest();
    }   
}
