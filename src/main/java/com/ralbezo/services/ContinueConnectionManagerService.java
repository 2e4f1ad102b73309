/*
 * Starts, stops or restarts ContinueConnectionService on a worker thread, according to the
 * "action" extra of each intent. It records the outcome under the "ccstarted" preference, which
 * isConnectionStarted reads back. Starting first proves that the push server accepts a TCP
 * connection, retrying with growing pauses, and only then launches the service with the screen
 * width. Stopping asks the platform to stop the service only when its static running flag is set,
 * and clears the preference in every case.
 */
package com.ralbezo.services;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.ralbezo.prefs.PreferenceStore;

import java.io.IOException;
import java.net.Socket;

public class ContinueConnectionManagerService extends IntentService {

    private static final String TAG = ContinueConnectionManagerService.class.getCanonicalName();
    private Context context = null;

    public ContinueConnectionManagerService() {
        super("ContinueConnectionManagerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        context = getApplicationContext();
        Bundle extras = intent.getExtras();
        // "start" and "stop" are matched exactly; any other value takes the restart branch.
        String action = extras.getString("action");
        if (action.equals("start")) {
            startConnection();
        } else if (action.equals("stop")) {
            stopConnection();
        } else {
            restartConnection();
        }
        stopSelf();
    }

    private void restartConnection() {
        stopConnection();
        startConnection();
    }

    private void stopConnection() {
        if (ContinueConnectionService.isRunning()) {
            stopConnectionService();
        }
        PreferenceStore.putBoolean(context, "ccstarted", false);
    }

    /**
     * Stop del service.
     */
    private void stopConnectionService() {
        context.stopService(new Intent(context, ContinueConnectionService.class));
    }


    /**
     * Start del service. Prima verifica che il server sia raggiungibile,
     * riprovando con attese crescenti.
     */
    private void startConnection() {
        // Each failed check adds 20000 ms to the pause before the next try, so the pauses run 20
        // s, 40 s, 60 s and so on. Ten failures in a row add up to 1100 s of sleeping on this
        // worker thread.
        int connectionMaxTries = 10;
        int timeBeforeRetry = 20000;
        int totalTimeWaited = 0;
        int attempts = 0;
        while (attempts < connectionMaxTries) {
            attempts++;
            try {
                checkServerConnection();
                startConnectionService();
                // Leaving the loop here skips the remaining tries, so attempts stays below the
                // limit unless this was the last try.
                break;
            } catch (Exception avail) {
                totalTimeWaited += timeBeforeRetry;
                try {
                    // An interrupt is swallowed and the loop moves on to the next attempt.
                    Thread.sleep(totalTimeWaited);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
        if (attempts == connectionMaxTries) {
            Log.e(TAG, "Async is not available... ");
            PreferenceStore.putBoolean(context, "ccstarted", false);
        } else {
            PreferenceStore.putBoolean(context, "ccstarted", true);
        }
    }

    /**
     * Il check si fa connettendosi e poi disconettendosi al server di
     * connessione persistente.
     * 
     * @throws IOException
     *             in caso di errori o con il socket o se c'è crisi di rete,
     *             oppure se il dns ha problemi
     */
    private void checkServerConnection() throws IOException {
        // The reachability test is only a successful connect followed by an immediate close; no
        // data is exchanged.
        new Socket("push.sms-gateway.example", 30200).close();
    }

    /**
     * Partenza del servizio, passando la larghezza dello schermo.
     */
    private void startConnectionService() {
        ComponentName service = new ComponentName(context, ContinueConnectionService.class);
        Intent i = new Intent(context, ContinueConnectionService.class);
        // The width of the default display is passed to the service, which falls back to 320 only
        // when the intent carries no extras.
        i.putExtra("screenWidth", ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
        // startService returns null when no matching service is found, so the failure is only
        // logged.
        if (context.startService(i.setComponent(service)) == null) {
            Log.e(TAG, "Could not start service " + service.toString());
        }
    }

    public static boolean isConnectionStarted(Context c) {
        return PreferenceStore.getBoolean(c, "ccstarted", false);
    }
}
