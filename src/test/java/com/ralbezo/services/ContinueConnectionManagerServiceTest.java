package com.ralbezo.services;

import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.PushStandIn;

/**
 * The continuous connection, with the push stand-in on loopback; the JVM's hosts file (set in
 * pom.xml) points the fixed push host at it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinueConnectionManagerServiceTest {

   private final Application app = RuntimeEnvironment.getApplication();

   @Rule
   public final Install install = new Install();

   private void managerDoes(String action) {
      managerHandles(new Intent(app, ContinueConnectionManagerService.class).putExtra("action", action));
   }

   /** The manager's intent, handled as its IntentService's worker thread handles it. */
   private static void managerHandles(Intent intent) {
      ServiceController<ContinueConnectionManagerService> manager = Robolectric.buildService(ContinueConnectionManagerService.class).create();
      try {
         manager.get().onHandleIntent(intent);
      } finally {
         manager.destroy();
      }
   }

   @Test
   public void atStageHundredTheConnectionReachesThePushServerAndItsCloseCommandEndsIt() throws Exception {
      PushStandIn push = PushStandIn.start("a=B", "r=20&t=1767225600", "a=D");
      try {
         mainScreen();
         Intent restart = shadowOf(app).getNextStartedService();
         assertEquals("restart", restart.getStringExtra("action"));
         managerHandles(restart);
         assertTrue(ContinueConnectionManagerService.isConnectionStarted(app));
         assertEquals("start", shadowOf(app).getNextStartedService().getStringExtra("action"));

         Intent connect = shadowOf(app).getNextStartedService();
         assertEquals(ContinueConnectionService.class.getName(), connect.getComponent().getClassName());
         ServiceController<ContinueConnectionService> connection = Robolectric.buildService(ContinueConnectionService.class, connect).create().startCommand(0, 1);
         NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
         await("the close command", () -> shadowOf(notifications).getNotification(2) != null);
         assertEquals("the status line", 1, push.received.size());
         assertTrue(push.received.get(0), push.received.get(0).startsWith("="));
         Notification closed = shadowOf(notifications).getNotification(2);
         assertEquals(app.getString(R.string.ralbezo_in_disconnect_message), closed.tickerText.toString());
         assertTrue(ContinueConnectionService.isPaused());
         connection.destroy();
      } finally {
         push.stop();
      }
   }

   @Test
   public void stopEndsARunningConnectionAndAlwaysClearsTheStartedFlag() {
      PreferenceStore.putInt(app, "ka", 5);
      ServiceController<ContinueConnectionService> controller = Robolectric.buildService(ContinueConnectionService.class,
            new Intent(app, ContinueConnectionService.class).putExtra("screenWidth", 480));
      ContinueConnectionService service = controller.create().get();
      // its worker is not started: only the stop decision is run here
      service.worker = new ConnectionThread(service);
      try {
         controller.startCommand(0, 1);
         assertTrue(ContinueConnectionService.isRunning());
         assertEquals(480, service.screenWidth);
         assertEquals(5 * 60 * 1000, ContinueConnectionService.keepAliveMillis);

         PreferenceStore.putBoolean(app, "ccstarted", true);
         managerDoes("stop");
         assertFalse(ContinueConnectionManagerService.isConnectionStarted(app));
         assertEquals(ContinueConnectionService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
      } finally {
         controller.destroy();
      }
      assertFalse(ContinueConnectionService.isRunning());
      PreferenceStore.putBoolean(app, "ccstarted", true);
      managerDoes("stop");
      assertFalse(ContinueConnectionManagerService.isConnectionStarted(app));
      assertNull(shadowOf(app).getNextStoppedService());
   }
}
