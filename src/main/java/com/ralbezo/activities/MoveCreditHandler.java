package com.ralbezo.activities;

import android.os.Handler;
import android.os.Message;

/**
 * Handles messages for the move-credit screen on the constructing thread's Looper. Message 0 shows
 * dialog 1, and other codes are ignored.
 */
class MoveCreditHandler extends Handler
{
    final MoveCreditActivity activity;
    
    MoveCreditHandler(final MoveCreditActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    public void handleMessage(final Message msg)
    {
        switch(msg.what)
        {
            case 0:
                this.activity.showDialog(1);
                break;
        }
    }
}
