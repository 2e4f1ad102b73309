package com.ralbezo.activities;

import static com.ralbezo.activities.AccessActivityTest.SERVICES;
import static com.ralbezo.activities.AccessActivityTest.signIn;
import static com.ralbezo.activities.AccessActivityTest.updateServices;
import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.awaitRequests;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.receiveSms;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** The activation code of a new number, read from the intercepted SMS and confirmed with the gateway. */
@RunWith(RobolectricTestRunner.class)
public class InterceptConfirmationSmsDialogActivityTest {

   @Rule
   public final Install install = new Install();

   private InterceptConfirmationSmsDialogActivity newNumber(GatewayStandIn gateway, AccessActivity[] access) throws Exception {
      gateway.reply = "r=20&s=0&e=u77";
      access[0] = signIn(mainAt(1), "7700900123");
      updateServices(gateway, SERVICES);
      return next(access[0], InterceptConfirmationSmsDialogActivity.class, 2);
   }

   @Test
   public void theCodeInTheSmsConfirmsTheNumberAndLeadsToTheAddressBookUpload() throws Exception {
      GatewayStandIn gateway = install.gateway("");
      AccessActivity[] access = new AccessActivity[1];
      InterceptConfirmationSmsDialogActivity intercept = newNumber(gateway, access);
      gateway.reply = "r=20&p=447700900123&d=44";
      receiveSms("447700900999", "Your activation code is 48213.");
      returnResult(intercept, access[0]);

      awaitRequests(gateway, 3);
      assertEquals(330, shadowOf(intercept).getResultCode());
      assertEquals(5, PreferenceStore.getInt(app(), "as", 0));
      assertEquals("+447700900123", PreferenceStore.getString(app(), "us", ""));
      assertEquals("48213", PreferenceStore.getPassword(app()));
      assertEquals("0044", PreferenceStore.getString(app(), "dp", ""));
      assertTrue(PreferenceStore.getBoolean(app(), "ujr", false));
      next(access[0], BackupAddressBookWizard.class, 3);
   }

   @Test
   public void aRejectedCodeShowsTheErrorAndNoSmsInTimeOffersToSendAgain() throws Exception {
      GatewayStandIn gateway = install.gateway("");
      AccessActivity[] access = new AccessActivity[1];
      InterceptConfirmationSmsDialogActivity intercept = newNumber(gateway, access);
      gateway.reply = "r=12";
      receiveSms("447700900999", "Your activation code is 48213.");
      assertEquals(intercept.getString(R.string.response_ko_authorizations), dialogMessage(intercept, null));
      assertFalse(intercept.isFinishing());

      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
      assertEquals(intercept.getString(R.string.error_sms_not_received_invalid_account),
            ((TextView) intercept.findViewById(R.id.errorText)).getText().toString());
      click(intercept, R.id.send_sms);
      int requests = gateway.requests.size();
      returnResult(intercept, access[0]);
      assertEquals(334, shadowOf(intercept).getResultCode());
      awaitRequests(gateway, requests + 1);
      assertEquals(access[0].getString(R.string.response_ko_authorizations),
            dialogMessage(access[0], access[0].getString(R.string.access_sending_data)));
   }
}
