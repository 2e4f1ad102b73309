/*
 * Runnable that applies the menu_background drawable to the view captured at construction each
 * time it runs. run does not use the activity it stores.
 */
package com.ralbezo.activities;

import android.view.View;

import com.ralbezo.R;

class MenuBackgroundRunnable implements Runnable
{
    private final View view;
    final IconMenuInflaterFactory activity;
    
    MenuBackgroundRunnable(IconMenuInflaterFactory activity, View v)
    {
        this.activity = activity;
        this.view = v;
    }
    
    public void run()
    {
        view.setBackgroundResource(R.drawable.menu_background);
    }
}
