package com.ralbezo.activities;

import android.preference.Preference;

import com.ralbezo.R;
import com.ralbezo.net.Payload;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.RequestSender;

/**
 * Preference click that sends a default packet through the activity's connection. It clears the
 * old error first, creates the RequestSender singleton only when no connection is set yet, and
 * shows a waiting status before sending.
 */
class PreferencesCreditRequestClickListener implements Preference.OnPreferenceClickListener
{
    final RalbezoPreferencesActivity activity;
    
    PreferencesCreditRequestClickListener(final RalbezoPreferencesActivity activity)
    {
        this.activity = activity;
    }
    
    public boolean onPreferenceClick(Preference preference)
    {
        final Payload payload = PacketFactory.createDefaultPacket();
        this.activity.errorMessage = null;
        // The connection is created lazily here and kept on the activity, so later clicks reuse
        // the same sender.
        if(this.activity.connection == null)
            this.activity.connection = RequestSender.getInstance();
        this.activity.showStatus(this.activity.getString(R.string.credit_request_waiting));
        this.activity.connection.send(payload, this.activity, false, false);
        // The flag is set only after send returns, so code that runs during send still sees the
        // earlier value.
        this.activity.creditRequested = true;
        return true;
    }
}
