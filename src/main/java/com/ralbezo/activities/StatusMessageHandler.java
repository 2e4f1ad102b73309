package com.ralbezo.activities;

import android.os.Handler;
import android.os.Message;

class StatusMessageHandler extends Handler
{
    final StatusUpdateServiceActivity activity;
    
    StatusMessageHandler(final StatusUpdateServiceActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    public void handleMessage(final Message msg)
    {
        // Only message 0 is handled. It sends the trimmed input field text with the encoded
        // image, and any other code is ignored.
        switch(msg.what)
        {
            case 0:
                System.gc();
                this.activity.sendRequest(this.activity.messageEditText.getText().toString().trim());
                break;
        }
    }
}
