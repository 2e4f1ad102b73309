package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.press;
import static com.ralbezo.host.RobolectricHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** An existing user's activation-code request, opened at stage 2 (201 when changing login). */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeRequestActivityTest {

   @Rule
   public final Install install = new Install();

   private ActivationCodeRequestActivity request(int stage, String number) throws Exception {
      PreferenceStore.putString(app(), "us", "alice");
      PreferenceStore.savePassword(app(), "secret1");
      ActivationCodeRequestActivity screen = next(mainAt(stage), ActivationCodeRequestActivity.class, 4);
      type(screen, R.id.codePhoneNumberField, number);
      click(screen, R.id.sendNumberForActivationCode);
      return screen;
   }

   @Test
   public void theConfirmedNumberGetsACodeAndTheSmsScreenWaitsForIt() throws Exception {
      install.gateway("r=20");
      ActivationCodeRequestActivity screen = request(2, "7700900123");
      assertEquals(screen.getString(R.string.setup_phone_number_confirmation_for_code, "7700900123"), dialogText(screen));
      press(screen, DialogInterface.BUTTON_POSITIVE);
      InterceptConfirmationSmsDialogActivity intercept = next(screen, InterceptConfirmationSmsDialogActivity.class, -1);

      assertEquals(3, PreferenceStore.getInt(app(), "as", 0));
      assertEquals("alice", intercept.getIntent().getStringExtra("username"));
      assertEquals("secret1", intercept.getIntent().getStringExtra("password"));
      assertTrue(screen.isFinishing());
   }

   @Test
   @SuppressWarnings("unchecked")
   public void changingLoginAndCode170ChooseStageAndScreen() throws Exception {
      GatewayStandIn gateway = install.gateway("r=20");
      Object[][] cases = { { 201, "r=20", 202, InterceptConfirmationSmsDialogActivity.class, -1 },
            { 2, "r=170", 402, SendPasswordViaSMSActivity.class, 1 }, { 201, "r=170", 403, SendPasswordViaSMSActivity.class, 1 } };
      for (Object[] c : cases) {
         gateway.reply = (String) c[1];
         ActivationCodeRequestActivity screen = request((Integer) c[0], "7700900123");
         press(screen, DialogInterface.BUTTON_POSITIVE);
         Activity following = next(screen, (Class<? extends Activity>) c[3], (Integer) c[4]);
         assertEquals(c[0] + " " + c[1], c[2], PreferenceStore.getInt(app(), "as", 0));
         if (following instanceof SendPasswordViaSMSActivity) {
            assertEquals((Integer) c[0] == 201, following.getIntent().getBooleanExtra("changeLogin", false));
         }
      }

      gateway.reply = "r=12";
      ActivationCodeRequestActivity refused = request(2, "7700900123");
      press(refused, DialogInterface.BUTTON_POSITIVE);
      assertEquals(refused.getString(R.string.response_ko_authorizations),
            dialogMessage(refused, refused.getString(R.string.setup_tmp_password_resend_waiting)));
      assertFalse(refused.isFinishing());

      int requests = gateway.requests.size();
      ActivationCodeRequestActivity invalid = request(2, "12");
      assertEquals(invalid.getString(R.string.err_phone_not_valid), dialogMessage(invalid, null));
      assertEquals(requests, gateway.requests.size());
   }
}
