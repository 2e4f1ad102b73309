package com.ralbezo.activities;

import android.view.View;

/**
 * Confirm button that adds the shortcut and then finishes the screen. addShortcut runs before
 * finish is called.
 */
class ShortcutConfirmClickListener implements View.OnClickListener
{
    final ShortcutActivity activity;
    
    ShortcutConfirmClickListener(ShortcutActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View view)
    {
        this.activity.addShortcut();
        this.activity.finish();
    }
}
