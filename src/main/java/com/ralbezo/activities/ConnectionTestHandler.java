/*
 * Runs connection test results on the handler's thread. Message 2 finishes the activity with
 * result code 2 and the country code index. Message 3 shows an error alert with the activity's
 * errorMessage.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralbezo.R;

class ConnectionTestHandler extends Handler
{
    final ConnectionTestActivity activity;
    
    ConnectionTestHandler(final ConnectionTestActivity activity)
    {
        // The no-argument super() binds this handler to the Looper of the thread that constructs
        // it.
        super();
        this.activity = activity;
    }
    
    public void handleMessage(final Message msg)
    {
        // Any other message code falls through and is ignored.
        switch(msg.what)
        {
            case 2:
                final Intent intent = new Intent();
                // The index is read when the message is handled, not when it was sent, so it must
                // already hold its final value.
                intent.putExtra("countryCodeIndex", this.activity.countryCodeIndex);
                this.activity.setResult(2, intent);
                this.activity.finish();
                break;
            case 3:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle(R.string.error);
                builder.setMessage(this.activity.errorMessage);
                builder.show();
                break;           
        }
    }
}
