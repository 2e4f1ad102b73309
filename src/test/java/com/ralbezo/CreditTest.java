package com.ralbezo;

import static com.ralbezo.NormalStartTest.app;
import static com.ralbezo.NormalStartTest.await;
import static com.ralbezo.NormalStartTest.dialogText;
import static com.ralbezo.NormalStartTest.dialogs;
import static com.ralbezo.NormalStartTest.gateway;
import static com.ralbezo.NormalStartTest.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.ralbezo.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.GatewayStandIn;

/** Job 22: the credit menu's "actual credit" asks the gateway and shows its answer or its error. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {

   @Rule
   public final NormalStartTest.CleanInstall install = new NormalStartTest.CleanInstall();

   private ActivityController<RalbezoActivity> main;
   private GatewayStandIn gw;

   @Before
   public void setUp() throws Exception {
      PreferenceStore.putInt(app(), "un", 1);
      gw = gateway("r=20&t=12.50%20EUR");
      main = mainScreen();
   }

   @After
   public void tearDown() throws Exception {
      main.pause().stop().destroy();
      gw.stop();
   }

   @Test
   public void creditIsShownAndAnErrorReplyExplained() throws Exception {
      RalbezoActivity screen = main.get();
      shadowOf(screen).clickMenuItem(4);
      await("the credit", () -> "12.50 EUR".equals(dialogText(screen)));
      assertEquals(1, gw.requests.size());
      ProgressDialog progress = (ProgressDialog) dialogs(screen).get(0);
      assertEquals(screen.getString(R.string.credit_request_waiting), shadowOf(progress).getMessage().toString());
      assertFalse(progress.isShowing());

      gw.reply = "r=12";
      shadowOf(screen).clickMenuItem(4);
      await("the error", () -> screen.getString(R.string.response_ko_authorizations).equals(dialogText(screen)));
   }
}
