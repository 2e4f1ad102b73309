package com.ralbezo.activities;

import static com.ralbezo.activities.RalbezoPreferencesActivityTest.app;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.await;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.dialogText;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.freshPreferences;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.gateway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ralbezo.R;
import com.ralbezo.prefs.RalbezoDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.GatewayStandIn;

/**
 * Job 32: default sender numbers. The reply with the numbers is told apart from the save reply only
 * by its hidden command name, so the screen takes it for the save reply: the numbers never show.
 */
@RunWith(RobolectricTestRunner.class)
public class RalbezoSenderConfigurationTest {

   private GatewayStandIn gw;

   @Before
   public void setUp() throws Exception {
      freshPreferences();
      RalbezoDatabase.getInstance(app()).open();
   }

   @After
   public void tearDown() throws Exception {
      if (gw != null) {
         gw.stop();
      }
      freshPreferences();
   }

   private static RalbezoSenderConfiguration open() {
      return Robolectric.buildActivity(RalbezoSenderConfiguration.class, new Intent(app(), RalbezoSenderConfiguration.class)).setup().get();
   }

   @Test
   public void theNumbersReplyIsTakenForTheSaveReply() throws Exception {
      gw = gateway("r=20&o=393331234567&s=393331234567&p_n0=393331234567&p_s0=1&p_b0=1&p_a0=1");
      RalbezoSenderConfiguration screen = open();
      await(() -> screen.getString(R.string.config_saved_on_server).equals(dialogText()));
      assertEquals(View.GONE, screen.findViewById(R.id.layout).getVisibility());
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(screen.isFinishing());
   }

   @Test
   public void aServerErrorIsReported() throws Exception {
      gw = gateway("r=12");
      RalbezoSenderConfiguration screen = open();
      await(() -> screen.getString(R.string.response_ko_authorizations).equals(dialogText()));
   }
}
