package com.ralbezo.activities;

import android.os.Message;

import com.ralbezo.util.Base64Codec;

class StatusLoadRunnable implements Runnable
{
    final StatusUpdateServiceActivity activity;
    
    StatusLoadRunnable(StatusUpdateServiceActivity activity)
    {
        this.activity = activity;
    }
    
    public void run()
    {
        // The encoded image is stored before message 0 is sent, so the handler finds it already
        // set.
        this.activity.subject = Base64Codec.encode(this.activity.attachedBitmap);
        final Message msg = this.activity.handler.obtainMessage(0);
        this.activity.handler.sendMessage(msg);
    }
}
