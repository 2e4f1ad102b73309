/*
 * Sends a text as a multipart SMS and listens for the platform's sent broadcasts. sendSms splits
 * the text, resets the part and sent counters, registers an AssociateReceiver for the "SMS_SENT"
 * action, and then sends. unregister removes that receiver.
 */
package com.ralbezo.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.gsm.SmsManager;

import com.ralbezo.callback.CompletionListener;

import java.util.ArrayList;

public class SmsSender {
    private static final String TAG = SmsSender.class.getCanonicalName();

    CompletionListener listener;
    Context context;

    private BroadcastReceiver sentReceiver;
    /**
     * Package-private, so other classes in this package can read and update these counters.
     */
    int sentCount;
    int partCount;

    public SmsSender(CompletionListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void sendSms(String messageText, String recipientPhone) {
        // The same action, request code 0 and flags give back the same PendingIntent on every
        // call. It is reused for every part, so each part's sent report arrives as an "SMS_SENT"
        // broadcast.
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), 0);

        SmsManager manager = SmsManager.getDefault();
        ArrayList parts = manager.divideMessage(messageText);
        ArrayList pi = new ArrayList();

        partCount = parts.size();
        sentCount = 0;

        for (int i = 0; i < partCount; i++) {
            pi.add(sentIntent);
        }

        sentReceiver = new AssociateReceiver(this);
        // Registered before sending so that no report can arrive before the receiver is in place.
        // Each call replaces sentReceiver, so unregister only releases the latest receiver.
        context.registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));

        manager.sendMultipartTextMessage(recipientPhone, null, parts, pi, null);
    }

    public void unregister() {
        try {
            if (sentReceiver != null) {
                context.unregisterReceiver(sentReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
