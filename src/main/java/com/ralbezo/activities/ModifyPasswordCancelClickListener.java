/*
 * Cancel button that finishes the password screen with result code 0, the value of
 * Activity.RESULT_CANCELED, for the caller.
 */
package com.ralbezo.activities;

import android.view.View;

class ModifyPasswordCancelClickListener implements View.OnClickListener
{
    final ModifyPasswordActivity activity;
    
    ModifyPasswordCancelClickListener(ModifyPasswordActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View v)
    {
        this.activity.setResult(0);
        this.activity.finish();
    }
}
