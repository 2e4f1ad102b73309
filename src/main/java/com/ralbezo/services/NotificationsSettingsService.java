/*
 * Sends the notification settings to the server and, once the server accepts them, enables the
 * broadcast receiver that matches the chosen notification type. A start request sends a senders
 * packet built from the preferred SMS values and the number list in its extras. When the
 * "set_continue_connection" key is present, it sends a plain packet instead. Replies arrive in
 * onResponse: a code other than 20 ends the service, and a "t" message means the server returned
 * its own settings. Those settings replace the fields before the senders packet is sent again, and
 * any other reply switches the receivers and stops.
 */
package com.ralbezo.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ralbezo.broadcastrcv.ConnectivityChangeBroadcastReceiver;
import com.ralbezo.broadcastrcv.PhoneStateChangedReceiver;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.model.SenderNumber;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestListener;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.form.Attributes;
import com.ralbezo.form.FormData;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Service che invia al server le impostazioni delle notifiche e abilita i
 * receiver corrispondenti.
 *
 */
public class NotificationsSettingsService extends Service implements ResponseListener {
    public static final String TAG = NotificationsSettingsService.class.getCanonicalName();

    /**
     * Listener per l'oggetto request delle settings.
     */
    private RequestListener settings;
    /**
     * Tipo di settings.
     */
    private int notificationType;

    /**
     * Preferita per le notifiche
     */
    private String smsClassic;
    private String smsService;

    /**
     * I numeri.
     */
    private ArrayList numbers;

    /**
     * Costruttore di default.
     */
    public NotificationsSettingsService() {
    }

    /**
     * Legge i parametri dell'intent e invia la richiesta al server.
     *
     * @param intent
     */
    @Override
    public void onStart(Intent intent, int i) {
        super.onStart(intent, i);
        Log.d(TAG, "started NotificationsSettingsService service");
        Bundle b = null;

        // Only the NullPointerException from a null intent is caught; the service then returns
        // without sending anything.
        try {
            b = intent.getExtras();
        } catch (NullPointerException np) {
            Log.e(TAG, "Unable to start NotificationsSettingsService for NullPointerException.");
            return;
        }

        // Bundle.getInt gives 0 when the key is absent, and 0 later counts as a type other than 4.
        notificationType = b.getInt("notification_type");

        if (!b.containsKey("set_continue_connection")) {
            smsClassic = b.getString("configuredSmsClassic");
            smsService = b.getString("configuredSmsRalbezo");
            numbers = (ArrayList) b.getSerializable("numbers");
            sendRequest();
        } else {
            // qui non si passano le preferite
            Payload p = PacketFactory.createPlainPacket();

            // The RequestSender instance is fetched lazily and cached, so both branches and later
            // resends share one object.
            if (settings == null) {
                settings = RequestSender.getInstance();
            }

            settings.send(p, this, false, false);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onResponse(ServerResponse response, String message) {

        // Only code 20 counts as success; any other code stops the service without touching the
        // receivers.
        if (isNotSuccessCode(response.getCode())) {
            finishService();
        } else if (isTrueFlag(message)) {
            // il server ha inviato le impostazioni: le applico e rinvio la richiesta
            applySettings(response);
            // A new senders packet is built from the values that applySettings stored. The
            // exchange repeats until the server answers with a code other than 20 or a message
            // other than "t".
            sendRequest();
        } else {
            // Type 4 enables the connectivity change receiver and disables the phone state
            // receiver. Every other type does the reverse, so exactly one of the two stays
            // enabled.
            if (notificationType == 4) {
                Util.setComponentEnabled(this, ConnectivityChangeBroadcastReceiver.class, true);
                Util.setComponentEnabled(this, PhoneStateChangedReceiver.class, false);
            } else {
                Util.setComponentEnabled(this, ConnectivityChangeBroadcastReceiver.class, false);
                Util.setComponentEnabled(this, PhoneStateChangedReceiver.class, true);
            }
            finishService();
        }
    }

    private void sendRequest() {
        Payload p = PacketFactory.createSendersPacket(smsClassic, smsService, Util.encodeNumbers(numbers), notificationType);
        if (settings == null) {
            settings = RequestSender.getInstance();
        }
        settings.send(p, this, false, false);
    }


    private void applySettings(ServerResponse response) {
        Hashtable params = response.getParams();

        // sms configurata
        String s = (String) params.get("o");
        // A missing key keeps the value from the start request, so the server can override each
        // preferred value separately.
        if (s != null) {
            smsService = s;
        }

        s = (String) params.get("s");
        if (s != null) {
            smsClassic = s;
        }

        // priorità
        s = (String) params.get("n");
        // Without an "n" parameter every number gets priority 0; a non-numeric value throws
        // NumberFormatException.
        int priority = 0;
        if (s != null) {
            priority = Integer.parseInt(s);
        }

        //numeri disponibili
        FormData fd = (FormData) response.getObjects().get("p");
        Attributes[] entries = fd.getEntries();
        // The previous list is replaced, not merged: the numbers become exactly the entries of the
        // "p" form, all with the same priority.
        numbers = new ArrayList();

        for (Attributes e : entries) {
            SenderNumber number = new SenderNumber();
            number.setNumber(e.getAttribute("n"));
            // Attribute "s" sets validity, "b" the SMS flag and "a" the service flag.
            number.setValidForRalbezo(isEnabled(e.getAttribute("s")));
            number.setSmsEnabled(isEnabled(e.getAttribute("b")));
            number.setRalbezoEnabled(isEnabled(e.getAttribute("a")));
            number.setPriority(priority);
            numbers.add(number);
        }
    }

    /**
     * Se un booleano arriva da form è $(i) e in $(i) posso avere 1 o 0. Cosi se
     * 1 == true else false.
     *
     * @param s la stringa da convertire.
     * @return true se la stringa corrisponde a 1, false altrimenti.
     */
    private boolean isEnabled(String s) {
        // For example, "1" gives true, while "0" or "2" give false; a non-numeric or null string
        // throws NumberFormatException.
        return (Integer.parseInt(s) == 1);
    }

    private boolean isTrueFlag(String message) {
        return message.equals("t");
    }

    private boolean isNotSuccessCode(int code) {
        return !isSuccessCode(code);
    }

    private boolean isSuccessCode(int code) {
        return code == 20;
    }

    private void finishService() {
        stopSelf();
    }
}
