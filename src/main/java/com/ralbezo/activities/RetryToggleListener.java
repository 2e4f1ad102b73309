/*
 * Links the retry switch on the rings settings screen to two panels and the push-alert toggle.
 * When checked, it shows retryRingPanel and interceptRingPanel and clears pushAlertToggle. When
 * unchecked, it hides both panels with GONE and sets pushAlertToggle again.
 */
package com.ralbezo.activities;

import android.view.View;
import android.widget.CompoundButton;

class RetryToggleListener implements CompoundButton.OnCheckedChangeListener {
    
    final RingsSettingActivity activity;
    
    RetryToggleListener( RingsSettingActivity owner ) 
    {
        activity = owner;
    }
    
    @Override
    public void onCheckedChanged( final CompoundButton view, final boolean isChecked )
    {
        if( isChecked )
        {
            activity.retryRingPanel.setVisibility( View.VISIBLE );
            activity.interceptRingPanel.setVisibility( View.VISIBLE );
            activity.pushAlertToggle.setChecked(false);
        }
        else
        {
            activity.retryRingPanel.setVisibility( View.GONE );
            activity.interceptRingPanel.setVisibility( View.GONE );
            activity.pushAlertToggle.setChecked(true);
        }
    }
}
