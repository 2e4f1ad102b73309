package com.ralbezo.activities;

import android.view.View;

/**
 * Close button click listener that finishes the shortcut screen without adding anything.
 */
class ShortcutCloseClickListener implements View.OnClickListener
{
    final ShortcutActivity activity;
    
    ShortcutCloseClickListener(ShortcutActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View v)
    {
        this.activity.finish();
    }
}
