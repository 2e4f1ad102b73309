package com.ralbezo.broadcastrcv;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.awaitRequests;
import static com.ralbezo.host.RobolectricHost.database;
import static com.ralbezo.host.RobolectricHost.fence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ralbezo.error.RalbezoException;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.model.Recipient;
import com.ralbezo.net.RequestSender;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.services.ContinueConnectionManagerService;
import com.ralbezo.services.RalbezoSMSReceiver;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.GatewayStandIn;

/**
 * With the continuous connection on, a network coming back restarts it; with it off, a ring
 * from one of the gateway's numbers is silenced and starts a poll download.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadReceiversTest {

   @Rule
   public final Install install = new Install();

   private static void deliver(Intent broadcast) {
      app().sendBroadcast(broadcast);
      shadowOf(Looper.getMainLooper()).idle();
   }

   private static Intent phone(String state, String number) {
      return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
            .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
   }

   @Test
   public void theNetworkComingBackRestartsTheContinuousConnection() {
      deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      Intent restart = shadowOf(app()).getNextStartedService();
      assertEquals(ContinueConnectionManagerService.class.getName(), restart.getComponent().getClassName());
      assertEquals("restart", restart.getStringExtra("action"));

      shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
      deliver(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
      assertNull(shadowOf(app()).getNextStartedService());
   }

   @Test
   public void aRingFromTheGatewayIsSilencedAndItsDownloadStopsAtTheHiddenIdColumn() throws Exception {
      Vector<Recipient> numbers = new Vector<Recipient>();
      numbers.add(new Recipient("Gateway", "393400000001", false, 1));
      assertThrows("ServicesUpdater's store of the gateway's numbers stops at a hidden column", RalbezoException.class,
            () -> RalbezoDatabase.getInstance(app()).replaceSpecialServices(app(), numbers));
      AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
      deliver(phone(TelephonyManager.EXTRA_STATE_RINGING, "+39 340 0000001"));
      assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

      database().execSQL("INSERT OR REPLACE INTO special_services (name, number, type) VALUES ('Gateway', '393400000001', 1)");
      deliver(phone(TelephonyManager.EXTRA_STATE_RINGING, "+39 333 1234567"));
      assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
      SQLiteException stop = assertThrows(SQLiteException.class, () -> deliver(phone(TelephonyManager.EXTRA_STATE_RINGING, "+39 340 0000001")));
      assertTrue(stop.getMessage(), stop.getMessage().contains("SELECT , phone"));
      assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
      assertNull(shadowOf(app()).getNextStartedService());
      deliver(phone(TelephonyManager.EXTRA_STATE_IDLE, null));
      assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

      PreferenceStore.putBoolean(app(), "ir", false);
      assertThrows(SQLiteException.class, () -> deliver(phone(TelephonyManager.EXTRA_STATE_RINGING, "+39 340 0000001")));
      assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
   }

   /** The poll download that the ring starts, started here with the ring's intent less its contacts. */
   @Test
   public void thePollDownloadAsksTheGateway() throws Exception {
      GatewayStandIn gw = install.gateway("r=20");
      Intent poll = new Intent(app(), RalbezoSMSReceiver.class).putExtra("isPolling", true).putExtra("type", 3);
      ServiceController<RalbezoSMSReceiver> service = Robolectric.buildService(RalbezoSMSReceiver.class, poll).create().startCommand(0, 1);
      try {
         awaitRequests(gw, 1);
         fence(RequestSender.getInstance());
         assertTrue("the session request with the poll's flag: " + gw.requests.get(0), gw.requests.get(0).endsWith("&=1"));
      } finally {
         service.destroy();
      }
   }
}
