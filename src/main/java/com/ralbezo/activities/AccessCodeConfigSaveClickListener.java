/*
 * Save button click listener that hands the whole save step to the activity's saveAccessCode,
 * keeping no state of its own.
 */
package com.ralbezo.activities;

import android.view.View;

class AccessCodeConfigSaveClickListener implements View.OnClickListener
{
    final AccessCodeConfigActivity activity;
    
    AccessCodeConfigSaveClickListener(final AccessCodeConfigActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View view)
    {
        this.activity.saveAccessCode();
    }
}
