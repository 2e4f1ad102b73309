/*
 * Keeps the intercept switch and the ring toggle opposite each other. Checking it shows
 * keepAlivePanel and clears ringToggle. Unchecking it sets ringToggle again and hides the panel
 * with GONE, so the panel takes no space.
 */
package com.ralbezo.activities;

import android.view.View;
import android.widget.CompoundButton;

class InterceptToggleListener implements CompoundButton.OnCheckedChangeListener {
    
    final RingsSettingActivity activity;
    
    InterceptToggleListener( RingsSettingActivity owner ) 
    {
        activity = owner;
    }
    
    @Override
    public void onCheckedChanged( final CompoundButton view, final boolean isChecked )
    {
        if( isChecked )
        {
            activity.keepAlivePanel.setVisibility( View.VISIBLE );
            activity.ringToggle.setChecked(false);
        }
        else
        {
            activity.ringToggle.setChecked(true);
            activity.keepAlivePanel.setVisibility( View.GONE );
        }
    }
}
