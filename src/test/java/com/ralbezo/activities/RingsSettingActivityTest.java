package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.fence;
import static com.ralbezo.host.RobolectricHost.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.broadcastrcv.ConnectivityChangeBroadcastReceiver;
import com.ralbezo.broadcastrcv.PhoneStateChangedReceiver;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.net.RequestSender;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.services.ContinueConnectionManagerService;
import com.ralbezo.services.NotificationsSettingsService;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.GatewayStandIn;

/** Notifications, rings and continuous connection settings, and NotificationsSettingsService. */
@RunWith(RobolectricTestRunner.class)
public class RingsSettingActivityTest {

   private static final String SETTINGS = "r=20&o=out.mp3&s=in.mp3&p_n0=393331234567&p_s0=1&p_b0=1&p_a0=1&n=";

   @Rule
   public final Install install = new Install();

   /** RingsNotificationRunnable ends in Looper.loop() on its pool thread; this ends that loop and frees the thread. */
   @After
   public void tearDown() throws Exception {
      Field local = Looper.class.getDeclaredField("sThreadLocal");
      local.setAccessible(true);
      ThreadLocal<?> loopers = (ThreadLocal<?>) local.get(null);
      for (Looper looper : ShadowLooper.getAllLoopers()) {
         if (looper.getThread().getName().startsWith("pool-")) {
            new Handler(looper).post(() -> {
               loopers.remove();
               Looper.myLooper().quit();
            });
         }
      }
   }

   private static RingsSettingActivity open() {
      return Robolectric.buildActivity(RingsSettingActivity.class, new Intent(app(), RingsSettingActivity.class)).setup().get();
   }

   private static void leave(RingsSettingActivity screen) {
      screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertTrue(screen.isFinishing());
   }

   /** The next service start of this class, skipping others. */
   private static Intent started(Class<?> service) throws InterruptedException {
      Intent[] started = new Intent[1];
      await(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null && started[0].getComponent().getClassName().equals(service.getName()));
      return started[0];
   }

   @Test
   public void ringSettingsAreLoadedAndSentBackOnLeaving() throws Exception {
      GatewayStandIn gw = install.gateway(SETTINGS + "0");
      RingsSettingActivity screen = open();
      await(screen.ringToggle::isChecked);
      assertTrue(screen.retryRingCheck.isChecked());
      assertFalse(screen.pushAlertToggle.isChecked());
      leave(screen);
      Intent settings = started(NotificationsSettingsService.class);
      assertEquals(0, settings.getIntExtra("notification_type", -1));
      assertFalse(PreferenceStore.getBoolean(app(), "cc", true));
      assertTrue(PreferenceStore.getBoolean(app(), "ir", false));

      gw.reply = "r=20";
      NotificationsSettingsService service = Robolectric.buildService(NotificationsSettingsService.class, settings).create().startCommand(0, 1).get();
      await(() -> shadowOf(service).isStoppedBySelf());
      String sent = gw.requests.get(gw.requests.size() - 1);
      assertTrue(sent, sent.contains("=0&=out.mp3&=in.mp3&"));
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(PhoneStateChangedReceiver.class));
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ConnectivityChangeBroadcastReceiver.class));
   }

   @Test
   public void keepAliveNeedsANumberAndHandsNotificationsToTheContinuousConnection() throws Exception {
      GatewayStandIn gw = install.gateway(SETTINGS + "4");
      RingsSettingActivity rejected = open();
      await(rejected.pushAlertToggle::isChecked);
      ((EditText) rejected.findViewById(R.id.keepAliveValue)).setText("0");
      leave(rejected);
      started(NotificationsSettingsService.class);
      assertEquals(rejected.getString(R.string.ralbezo_in_keep_alive_not_valid), dialogText(rejected));
      assertFalse(PreferenceStore.getBoolean(app(), "cc", false));

      RingsSettingActivity accepted = open();
      await(accepted.pushAlertToggle::isChecked);
      ((EditText) accepted.findViewById(R.id.keepAliveValue)).setText("5");
      leave(accepted);
      assertEquals("start", started(ContinueConnectionManagerService.class).getStringExtra("action"));
      Intent settings = started(NotificationsSettingsService.class);
      assertEquals(4, settings.getIntExtra("notification_type", -1));
      assertTrue(PreferenceStore.getBoolean(app(), "cc", false));
      assertEquals(5, PreferenceStore.getInt(app(), "ka", 2));
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ConnectivityChangeBroadcastReceiver.class));
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(PhoneStateChangedReceiver.class));

      gw.reply = "r=12";
      NotificationsSettingsService service = Robolectric.buildService(NotificationsSettingsService.class, settings).create().startCommand(0, 1).get();
      await(() -> shadowOf(service).isStoppedBySelf());
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ConnectivityChangeBroadcastReceiver.class));
   }

   @Test
   public void aFailedLoadIsReportedAndLeavingSendsNothing() throws Exception {
      install.gateway("r=12");
      RingsSettingActivity screen = open();
      fence(RequestSender.getInstance());
      assertEquals(screen.getString(R.string.response_ko_authorizations), dialogText(screen));
      leave(screen);
      assertNull(shadowOf(app()).getNextStartedService());
   }
}
