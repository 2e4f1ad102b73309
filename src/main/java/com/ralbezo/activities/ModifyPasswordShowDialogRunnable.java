/*
 * Runnable that shows the activity's dialog 0 when run, so the dialog can be shown from a posted
 * task.
 */
package com.ralbezo.activities;

class ModifyPasswordShowDialogRunnable implements Runnable
{
    final ModifyPasswordActivity activity;
    
    ModifyPasswordShowDialogRunnable(ModifyPasswordActivity activity)
    {
        this.activity = activity;
    }
    
    public void run()
    {
        this.activity.showDialog(0);
    }
}
