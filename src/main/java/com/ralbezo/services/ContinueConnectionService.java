/*
 * Keeps one ConnectionThread per service instance. It also exposes static running and paused
 * flags, which other code, such as the manager service, reads without a reference to the instance.
 * onCreate loads the keepalive interval. Each start request stores the screen width and starts the
 * worker only when none exists yet. onDestroy clears the running flag, stops the worker and
 * cancels notification 1.
 */
package com.ralbezo.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.AppContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;

public class ContinueConnectionService extends Service {
        static final String TAG = ContinueConnectionService.class.getCanonicalName();
        /*
         * keepalive in millis. Default is 120 seconds.
         */
        static long keepAliveMillis = 120 * 1000;
        static int counter = 0;
        public static long lastUpdate = -1L;

        /**
         * Indica se il service è attivo.
         */
        private static boolean running = false;

        /**
         * Indica se la connessione è in pausa.
         */
        static boolean paused = false;

        static boolean shuttingDown = false;

        Socket socket;
        OutputStream output;
        InputStream input;
        ConnectionThread worker;
        String host = "push.sms-gateway.example";
        int port = 30200;

        boolean connecting = false;

        boolean closed = false;

        boolean keepRunning = true;
        Object lock = new Object();

        Timer timer = new Timer();
        Timer timeoutTimer = new Timer();

        private boolean stopped = false;

        /**
         * Tempo dell'avvio del service.
         */
        long startTime = System.currentTimeMillis();

        boolean active = true;

        int screenWidth = 320;

        public ContinueConnectionService() {
        }

        @Override
        public void onCreate() {
                // With the default preference of 2 minutes, the keepalive becomes 2 * 60 * 1000 =
                // 120000 ms. Because the field is static, each new instance overwrites the value
                // for all readers.
                super.onCreate();
                // Il keepalive é preferenza in minuti, poi diventa in millis.
                keepAliveMillis = PreferenceStore.getInt(getApplicationContext(), "ka", 2) * 60 * 1000;
        }

        @Override
        public void onLowMemory () {
            super.onLowMemory();
        }

        @Override
        public IBinder onBind(Intent arg0) {
                return null;
        }

        @Override
        public void onStart(Intent intent, int startId) {
                // The intent is handled before the platform's default onStart runs.
                handleIntent(intent);
                super.onStart(intent, startId);
        }

        private void handleIntent(Intent intent) {
                // The flag is set on every start request, not only the first, and is cleared only
                // in onDestroy.
                running = true;
                AppContext.setContext(this);

                Bundle extras = null;
                if (intent != null) {
                        extras = intent.getExtras();
                }
                if (extras != null) {
                        // Bundle.getInt returns 0 when the extras lack the key, so the 320 default
                        // applies only when there are no extras at all.
                        screenWidth = extras.getInt("screenWidth");
                } else {
                        screenWidth = 320;
                }

                // Repeated start requests reuse the existing worker; only the first request on
                // this instance creates a ConnectionThread.
                if (worker == null) {
                        worker = new ConnectionThread(this);
                        worker.start();
                }
        }

        public void startWorker() {
                // Each call starts a fresh ReconnectThread bound to this service.
                new ReconnectThread(this).start();
        }

        @Override
        public void onDestroy() {
                running = false;
                // The worker is null when the service is destroyed before any start request
                // reached handleIntent.
                if (worker != null) {
                        worker.stopConnection(true);
                }
                ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(1);
                
                super.onDestroy();
        }

        public static boolean isRunning() {
                return running;
        }

        public static boolean isPaused() {
                return paused;
        }

        /**
         * The flag is static, so it applies to whichever instance is running, and it outlives the
         * service itself.
         */
        public static void setPaused(boolean paused) {
                ContinueConnectionService.paused = paused;
        }
}
