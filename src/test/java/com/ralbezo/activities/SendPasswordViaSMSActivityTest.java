package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.awaitRequests;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.pressBack;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static com.ralbezo.host.RobolectricHost.sentSmsDestination;
import static com.ralbezo.host.RobolectricHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/**
 * The new user's password sent by SMS to the gateway's number, at stage 400. The host's radio
 * (SmsRadio) sends it; once sent, the screen asks the gateway, 15 s later, whether it arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class SendPasswordViaSMSActivityTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void theTypedPasswordGoesOutBySmsAndTheReceptionCheckAsksTheGateway() throws Exception {
      GatewayStandIn gateway = install.gateway("r=20");
      PreferenceStore.putString(app(), "np", "447700900000");
      PreferenceStore.putString(app(), "dp", "0044");
      SendPasswordViaSMSActivity screen = next(mainAt(400), SendPasswordViaSMSActivity.class, 14);
      String text = ((TextView) screen.findViewById(R.id.modify_password_sms_text)).getText().toString();
      assertTrue(text, text.endsWith(screen.getString(R.string.sms_to_receive_tmp_pwd_run_out_2, "7700900000")));

      type(screen, R.id.pwdField, "secret1");
      click(screen, R.id.sendPwd);
      assertEquals("secret1", PreferenceStore.getString(app(), "pw", ""));
      assertEquals("00447700900000", sentSmsDestination());
      assertEquals(screen.getString(R.string.check_sms_receiving), dialogText(screen));
      awaitRequests(gateway, 1);
   }

   @Test
   public void aShortPasswordIsRefusedAndBackClosesTheApp() throws Exception {
      RalbezoActivity main = mainAt(400);
      SendPasswordViaSMSActivity screen = next(main, SendPasswordViaSMSActivity.class, 14);
      type(screen, R.id.pwdField, "abc");
      click(screen, R.id.sendPwd);
      assertEquals(screen.getString(R.string.err_pass_less_than_5_char), dialogMessage(screen, null));
      assertEquals("", PreferenceStore.getString(app(), "pw", ""));

      pressBack(screen);
      returnResult(screen, main);
      assertTrue(main.isFinishing());

      SendPasswordViaSMSActivity changeLogin = next(mainAt(403), SendPasswordViaSMSActivity.class, 14);
      assertEquals(View.GONE, changeLogin.findViewById(R.id.pwdField).getVisibility());
   }
}
