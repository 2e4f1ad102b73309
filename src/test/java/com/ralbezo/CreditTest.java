package com.ralbezo;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.GatewayStandIn;

/** The credit menu's "actual credit" asks the gateway and shows its answer or its error. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void creditIsShownAndAnErrorReplyExplained() throws Exception {
      PreferenceStore.putInt(app(), "un", 1);
      GatewayStandIn gw = install.gateway("r=20&t=12.50%20EUR");
      RalbezoActivity screen = mainScreen();
      shadowOf(screen).clickMenuItem(4);
      await("the credit", () -> "12.50 EUR".equals(dialogText(screen)));
      assertEquals(1, gw.requests.size());
      ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
      assertEquals(screen.getString(R.string.credit_request_waiting), shadowOf(progress).getMessage().toString());
      assertFalse(progress.isShowing());

      gw.reply = "r=12";
      shadowOf(screen).clickMenuItem(4);
      await("the error", () -> screen.getString(R.string.response_ko_authorizations).equals(dialogText(screen)));
   }
}
