package com.ralbezo;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.fence;
import static com.ralbezo.host.RobolectricHost.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteException;

import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.net.RequestSender;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.services.RalbezoSMSReceiver;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.GatewayStandIn;

/**
 * The download button. RalbezoActivity.downloadMessages reads the stored contacts for the
 * download service first, and that query starts with the hidden id column, so the job stops there;
 * the service, started with the rest of that intent, sends the download request, whose reply its
 * hidden command name keeps from being taken.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualDownloadTest {

   @Rule
   public final Install install = new Install();

   private RalbezoActivity screen;

   @Before
   public void setUp() {
      PreferenceStore.putInt(app(), "un", 1);
      screen = mainScreen();
   }

   @Test
   public void downloadButtonStopsAtTheHiddenIdColumnBeforeTheService() {
      shadowOf(app()).clearStartedServices();
      SQLiteException stop = assertThrows(SQLiteException.class, () -> screen.findViewById(R.id.action_bar_download).performClick());
      assertTrue(stop.getMessage(), stop.getMessage().contains("SELECT , phone"));
      assertNull(shadowOf(app()).getNextStartedService());
      assertNull(dialogText(screen));
   }

   @Test
   public void theServiceAsksForTheMessagesSinceTheLastDownloadAndItsReplyIsNotTaken() throws Exception {
      GatewayStandIn gw = install.gateway("r=20&o=99");
      PreferenceStore.putLong(app(), "lm", 1234L);
      Intent download = new Intent(app(), RalbezoSMSReceiver.class).putExtra("isPolling", false).putExtra("screenWidth", 480).putExtra("type", 0);
      ServiceController<RalbezoSMSReceiver> service = Robolectric.buildService(RalbezoSMSReceiver.class, download).create().startCommand(0, 1);
      try {
         await("the download request", () -> gw.requests.size() == 1);
         fence(RequestSender.getInstance());
         assertTrue(gw.requests.get(0), gw.requests.get(0).contains("=1234&=0&="));
         assertEquals(0, shadowOf(app()).getBroadcastIntents().size());
      } finally {
         service.destroy();
      }
   }
}
