package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.openHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.services.ContinueConnectionManagerService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** Connection type: socket or HTTP to the gateway (preference "uh"), chosen in the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTypeSettingsActivityTest {

   @Rule
   public final Install install = new Install();

   private static void choose(int radio) {
      ConnectionTypeSettingsActivity screen = Robolectric.buildActivity(ConnectionTypeSettingsActivity.class,
            new Intent(app(), ConnectionTypeSettingsActivity.class)).setup().get();
      ((RadioButton) screen.findViewById(radio)).setChecked(true);
      screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertTrue(screen.isFinishing());
   }

   @Test
   public void aChangedTypeIsStoredAndRestartsTheContinuousConnection() {
      choose(R.id.checkBoxHttp);
      assertTrue(PreferenceStore.getBoolean(app(), "uh", false));
      Intent restart = shadowOf(app()).getNextStartedService();
      assertEquals(ContinueConnectionManagerService.class.getName(), restart.getComponent().getClassName());
      assertEquals("restart", restart.getStringExtra("action"));
      choose(R.id.checkBoxHttp);
      assertNull(shadowOf(app()).getNextStartedService());
      PreferenceStore.putBoolean(app(), "cc", false);
      choose(R.id.checkBoxSocket);
      assertFalse(PreferenceStore.getBoolean(app(), "uh", true));
      assertNull(shadowOf(app()).getNextStartedService());
   }

   @Test
   public void withHttpChosenTheConnectionTestGoesOverHttp() throws Exception {
      GatewayStandIn gw = install.gateway("r=21");
      PreferenceStore.putString(app(), "dd", "127.0.0.1:30180");
      choose(R.id.checkBoxHttp);
      RalbezoPreferencesActivity hub = openHub();
      await(() -> gw.requests.size() == 1);
      click(hub, "connection_test");
      await(() -> gw.requests.size() == 2);
   }
}
