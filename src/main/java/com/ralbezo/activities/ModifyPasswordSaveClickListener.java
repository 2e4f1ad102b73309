/*
 * Save button click listener that hands validation and saving entirely to the activity's submit.
 */
package com.ralbezo.activities;

import android.view.View;

class ModifyPasswordSaveClickListener implements View.OnClickListener
{
    final ModifyPasswordActivity activity;
    
    ModifyPasswordSaveClickListener(ModifyPasswordActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View view)
    {
        this.activity.submit();
    }
}
