package com.ralbezo;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.fence;
import static com.ralbezo.host.RobolectricHost.mainScreen;
import static com.ralbezo.host.RobolectricHost.press;
import static com.ralbezo.host.RobolectricHost.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;

import com.ralbezo.activities.AccessCodeActivity;
import com.ralbezo.activities.ProfileActivity;
import com.ralbezo.broadcastrcv.ConnectivityChangeBroadcastReceiver;
import com.ralbezo.broadcastrcv.PhoneStateChangedReceiver;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.services.ContinueConnectionManagerService;
import com.ralbezo.services.RalbezoSMSReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.GatewayStandIn;

/** The normal start at stage "as" 100, behind the passcode lock and the mandatory-update block. */
@RunWith(RobolectricTestRunner.class)
public class NormalStartTest {

   /** The actions of the service starts asked for so far, of that service. */
   private static List<String> started(Class<?> service) {
      List<String> actions = new ArrayList<String>();
      for (Intent started : shadowOf(app()).getAllStartedServices()) {
         if (started.getComponent().getClassName().equals(service.getName())) {
            actions.add(started.getStringExtra("action"));
         }
      }
      return actions;
   }

   @Rule
   public final Install install = new Install();

   @Test
   public void continuousConnectionStartsAndTheCountryCheckStopsAtTheHiddenCommandName() throws Exception {
      GatewayStandIn gw = install.gateway("r=20");
      RalbezoActivity screen = mainScreen();
      assertEquals(Arrays.asList("restart", "start"), started(ContinueConnectionManagerService.class));
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ConnectivityChangeBroadcastReceiver.class));
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(PhoneStateChangedReceiver.class));
      assertNull(shadowOf(screen).getNextStartedActivity());
      assertTrue(screen.findViewById(R.id.action_bar_download).isEnabled());

      await("the country check", () -> gw.requests.size() == 1);
      fence(screen.requestSender);
      assertEquals(-1, PreferenceStore.getInt(app(), "un", -1));
      assertEquals("the reply is taken as the credit's: the command names are hidden", "", dialogText(screen));
      assertEquals(Integer.valueOf(1), shadowOf(screen).getLastShownDialogId());
   }

   @Test
   public void forcedProfileAndPasscodeComeFirstAndWithoutContinuousConnectionTheStartupDownloadStopsAtTheHiddenIdColumn() throws Exception {
      PreferenceStore.putInt(app(), "un", 1);
      PreferenceStore.putBoolean(app(), "fp", true);
      PreferenceStore.putBoolean(app(), "sa", true);
      PreferenceStore.putBoolean(app(), "be", true);
      PreferenceStore.putBoolean(app(), "cc", false);
      RalbezoActivity screen = mainScreen();
      IntentForResult lock = shadowOf(screen).getNextStartedActivityForResult();
      assertEquals(AccessCodeActivity.class.getName(), lock.intent.getComponent().getClassName());
      assertEquals(18, lock.requestCode);
      IntentForResult profile = shadowOf(screen).getNextStartedActivityForResult();
      assertEquals(ProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
      assertEquals(13, profile.requestCode);
      assertEquals(1, profile.intent.getIntExtra("type", 0));
      assertTrue(PreferenceStore.getBoolean(app(), "sa", false));
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ConnectivityChangeBroadcastReceiver.class));
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(PhoneStateChangedReceiver.class));
      assertEquals(Arrays.asList(), started(ContinueConnectionManagerService.class));

      assertFalse(screen.findViewById(R.id.action_bar_download).isEnabled());
      Throwable stop = install.awaitBackgroundFailure();
      assertTrue(stop.toString(), stop instanceof SQLiteException && stop.getMessage().contains("SELECT , phone"));
      assertEquals(Arrays.asList(), started(RalbezoSMSReceiver.class));

      shadowOf(screen).receiveResult(lock.intent, 200, null);
      assertTrue(screen.isFinishing());
   }

   @Test
   public void mandatoryUpdateBlocksTheStartUntilTheVersionGrows() throws Exception {
      PreferenceStore.putInt(app(), "un", 1);
      PreferenceStore.putBoolean(app(), "su", true);
      PreferenceStore.putInt(app(), "vc", 3100);
      RalbezoActivity screen = mainScreen();
      assertEquals(screen.getString(R.string.new_version_mandatory_update), dialogText(screen));
      assertEquals(Arrays.asList("restart"), started(ContinueConnectionManagerService.class));
      assertTrue(screen.findViewById(R.id.action_bar_download).isEnabled());
      press(screen, DialogInterface.BUTTON_POSITIVE);
      assertEquals("market://details?id=com.ralbezo", shadowOf(screen).getNextStartedActivity().getDataString());
      assertTrue(screen.isFinishing());

      shadowOf(app()).clearStartedServices();
      PreferenceStore.putInt(app(), "vc", 3099);
      mainScreen();
      assertFalse(PreferenceStore.getBoolean(app(), "su", true));
      assertEquals(Arrays.asList("restart", "start"), started(ContinueConnectionManagerService.class));
   }
}
