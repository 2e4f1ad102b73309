package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.awaitRequests;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.sentSmsDestination;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/**
 * Checking that the gateway received the password SMS, at stage 401, or sending it again
 * through the host's radio (SmsRadio), after which the same check runs. The check polls after 15 s;
 * the reply comes back under the request's command name, which is hidden, so the screen is never
 * told: the job runs up to the gateway's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckSMSServerReceptionResultActivityTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void theCheckAndTheResentSmsReachTheGateway() throws Exception {
      GatewayStandIn gateway = install.gateway("r=20");
      PreferenceStore.putString(app(), "pw", "secret1");
      CheckSMSServerReceptionResultActivity screen = next(mainAt(401), CheckSMSServerReceptionResultActivity.class, 14);
      assertEquals("secret1", screen.getIntent().getStringExtra("password"));

      click(screen, R.id.check_sms_btn);
      click(screen, R.id.resend_validate_sms_btn);
      assertEquals("00390000000000", sentSmsDestination());
      assertEquals(screen.getString(R.string.check_sms_receiving), dialogText(screen));
      awaitRequests(gateway, 2);
      assertFalse(screen.isFinishing());
      assertEquals(401, PreferenceStore.getInt(app(), "as", 0));
   }
}
