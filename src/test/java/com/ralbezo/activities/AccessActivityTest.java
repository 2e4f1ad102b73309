package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.awaitRequests;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.pressBack;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static com.ralbezo.host.RobolectricHost.runStartedService;
import static com.ralbezo.host.RobolectricHost.started;
import static com.ralbezo.host.RobolectricHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.services.ServicesUpdater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.GatewayStandIn;

/** Phone-number sign-in at stage 1, the services update it starts, and where each reply leads. */
@RunWith(RobolectricTestRunner.class)
public class AccessActivityTest {

   /** The services update's reply: the services list "t". */
   static final String SERVICES = "r=20&t_s0=5&t_g0=Status";

   @Rule
   public final Install install = new Install();

   static AccessActivity signIn(RalbezoActivity main, String number) throws Exception {
      AccessActivity access = next(main, AccessActivity.class, 2);
      type(access, R.id.user_phone_number, number);
      click(access, R.id.send_button);
      return access;
   }

   /** Runs the services update that the sign-in reply started, with the gateway's reply to it. */
   static void updateServices(GatewayStandIn gateway, String reply) throws Exception {
      await("the services update", () -> shadowOf(app()).peekNextStartedService() != null);
      gateway.reply = reply;
      runStartedService(ServicesUpdater.class);
   }

   @Test
   public void knownNumberUpdatesServicesStoresStageSevenAndAsksThePassword() throws Exception {
      GatewayStandIn gateway = install.gateway("r=20&s=1");
      RalbezoActivity main = mainAt(1);
      AccessActivity access = signIn(main, "7700900123");
      updateServices(gateway, SERVICES);
      returnResult(access, main);

      awaitRequests(gateway, 2);
      assertEquals(2, gateway.requests.size());
      assertEquals("+447700900123", PreferenceStore.getString(app(), "us", ""));
      assertEquals("447700900123", PreferenceStore.getString(app(), "ph", ""));
      assertEquals(7, PreferenceStore.getInt(app(), "as", 0));
      next(main, EnterPasswordForLoginActivity.class, 15);
   }

   @Test
   public void eachReplyStoresItsStageAndOpensItsVerificationAndBackClosesTheApp() throws Exception {
      GatewayStandIn gateway = install.gateway("r=20&s=0&e=u77");
      AccessActivity access = signIn(mainAt(1), "7700900123");
      updateServices(gateway, SERVICES);
      IntentForResult intercept = started(access);
      assertEquals(InterceptConfirmationSmsDialogActivity.class.getName(), intercept.intent.getComponent().getClassName());
      assertEquals("+447700900123", intercept.intent.getStringExtra("number"));
      assertEquals("u77", PreferenceStore.getString(app(), "us", ""));
      assertEquals(4, PreferenceStore.getInt(app(), "as", 0));

      gateway.reply = "r=170&e=u78";
      access = signIn(mainAt(1), "7700900123");
      updateServices(gateway, SERVICES);
      Intent sms = started(access).intent;
      assertEquals(SendPasswordViaSMSActivity.class.getName(), sms.getComponent().getClassName());
      assertEquals(true, sms.getBooleanExtra("newUserSubscirbing", false));

      gateway.reply = "r=20&s=1";
      access = signIn(mainAt(1), "7700900123");
      updateServices(gateway, "r=12");
      assertEquals(access.getString(R.string.response_ko_authorizations), dialogMessage(access, access.getString(R.string.access_sending_data)));
      assertEquals(1, PreferenceStore.getInt(app(), "as", 0));

      gateway.reply = "r=20";
      access = signIn(mainAt(1), "7700900123");
      assertEquals(access.getString(R.string.response_ko_communication_problem), dialogMessage(access, access.getString(R.string.access_sending_data)));

      int requests = gateway.requests.size();
      access = signIn(mainAt(1), "12");
      assertEquals(access.getString(R.string.err_phone_not_valid), dialogMessage(access, null));
      assertEquals(requests, gateway.requests.size());
      assertFalse(access.isFinishing());

      RalbezoActivity main = mainAt(1);
      access = next(main, AccessActivity.class, 2);
      pressBack(access);
      returnResult(access, main);
      assertTrue(main.isFinishing());
   }
}
