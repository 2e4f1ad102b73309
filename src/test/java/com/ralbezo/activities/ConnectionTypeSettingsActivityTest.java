package com.ralbezo.activities;

import static com.ralbezo.activities.RalbezoPreferencesActivityTest.app;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.await;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.click;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.freshPreferences;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.openHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.services.ContinueConnectionManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.GatewayStandIn;

/** Job 37, connection type: socket or HTTP to the gateway (preference "uh"), chosen in the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTypeSettingsActivityTest {

   private GatewayStandIn gw;
   private ActivityController<RalbezoPreferencesActivity> hub;

   @Before
   public void setUp() throws Exception {
      freshPreferences();
   }

   @After
   public void tearDown() throws Exception {
      if (hub != null) {
         hub.pause().stop().destroy();
      }
      if (gw != null) {
         gw.stop();
      }
      freshPreferences();
   }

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
      gw = GatewayStandIn.start("r=21", 30180);
      PreferenceStore.putString(app(), "dd", "127.0.0.1:30180");
      choose(R.id.checkBoxHttp);
      hub = openHub();
      await(() -> gw.requests.size() == 1);
      click(hub.get(), "connection_test");
      await(() -> gw.requests.size() == 2);
   }
}
