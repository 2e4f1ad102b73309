package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.pressBack;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** The connection test that stage 0 opens, with the gateway's replies. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTestActivityTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void stageZeroTriesTheWelcomeMessageAndCode21RetriesThenOpensSignIn() throws Exception {
      GatewayStandIn gateway = install.gateway("r=21");
      RalbezoActivity main = mainAt(0);
      // the welcome message's insert names the hidden id column, so "wm" stays unset and it is tried again
      assertFalse(PreferenceStore.getBoolean(app(), "wm", false));

      ConnectionTestActivity test = next(main, ConnectionTestActivity.class, 1);
      click(test, R.id.buttonStart);
      returnResult(test, main);

      assertEquals(2, gateway.requests.size());
      assertEquals(2, shadowOf(test).getResultCode());
      assertEquals(1, PreferenceStore.getInt(app(), "as", 0));
      String[] codes = app().getResources().getStringArray(R.array.country_code);
      int plus44 = Arrays.asList(codes).indexOf("+44");
      assertEquals(plus44, shadowOf(test).getResultIntent().getIntExtra("countryCodeIndex", -1));
      assertEquals(plus44, next(main, AccessActivity.class, 2).getIntent().getIntExtra("countryCodeIndex", -1));
   }

   @Test
   public void failuresShowTheirMessageAndKeepTheTestOpenAndBackClosesTheApp() throws Exception {
      String[][] cases = { { null, app().getString(R.string.connection_test_connection_ko) },
            { "r=12", app().getString(R.string.connection_test_auth_error) },
            { "r=11", app().getString(R.string.connection_test_sending_data_ko) },
            { "r=99", app().getString(R.string.connection_test_unknown_error) } };
      GatewayStandIn gateway = null;
      for (String[] c : cases) {
         if (c[0] != null) {
            gateway = gateway == null ? install.gateway(c[0]) : gateway;
            gateway.reply = c[0];
         }
         ConnectionTestActivity test = next(mainAt(0), ConnectionTestActivity.class, 1);
         click(test, R.id.buttonStart);
         assertEquals(c[0], c[1], dialogMessage(test, test.getString(R.string.setup_connection_test_waiting)));
         assertFalse(test.isFinishing());
         assertEquals(0, PreferenceStore.getInt(app(), "as", -1));
      }

      RalbezoActivity main = mainAt(0);
      ConnectionTestActivity test = next(main, ConnectionTestActivity.class, 1);
      pressBack(test);
      returnResult(test, main);
      assertTrue(main.isFinishing());
   }
}
