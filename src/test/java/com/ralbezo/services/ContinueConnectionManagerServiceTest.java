package com.ralbezo.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ralbezo.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Job 40 as far as it goes without its fixed push host: start (and restart) first probe that host, so
 * only the stop decision and the service's own start-up are run here.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinueConnectionManagerServiceTest {

   private final Application app = RuntimeEnvironment.getApplication();

   private void managerDoes(String action) {
      ServiceController<ContinueConnectionManagerService> manager = Robolectric.buildService(ContinueConnectionManagerService.class).create();
      try {
         manager.get().onHandleIntent(new Intent(app, ContinueConnectionManagerService.class).putExtra("action", action));
      } finally {
         manager.destroy();
      }
   }

   @Test
   public void stopEndsARunningConnectionAndAlwaysClearsTheStartedFlag() {
      PreferenceStore.putInt(app, "ka", 5);
      ServiceController<ContinueConnectionService> controller = Robolectric.buildService(ContinueConnectionService.class,
            new Intent(app, ContinueConnectionService.class).putExtra("screenWidth", 480));
      ContinueConnectionService service = controller.create().get();
      // its worker is never started: the push host is a fixed name with no setting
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
