/*
 * Confirm button that stores 6 under preference key "as" and then finishes the screen with result
 * code 25. The preference is written before finish is called.
 */
package com.ralbezo.activities;

import android.view.View;

import com.ralbezo.prefs.PreferenceStore;

class ModifyPasswordConfirmClickListener implements View.OnClickListener
{
    final ModifyPasswordActivity activity;
    
    ModifyPasswordConfirmClickListener(ModifyPasswordActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View v)
    {
        PreferenceStore.putInt(this.activity, "as", 6);
        this.activity.setResult(25);
        this.activity.finish();
    }
}
