/*
 * Action button click listener that delegates to the activity's sendMoveCredit and keeps no state
 * of its own.
 */
package com.ralbezo.activities;

import android.view.View;

class MoveCreditActionClickListener implements View.OnClickListener
{
    final MoveCreditActivity activity;
    
    MoveCreditActionClickListener(final MoveCreditActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View view)
    {
        this.activity.sendMoveCredit();
    }
}
