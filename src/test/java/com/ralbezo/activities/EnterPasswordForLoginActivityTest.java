package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.assertOpensNothing;
import static com.ralbezo.host.RobolectricHost.awaitRequests;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.pressBack;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static com.ralbezo.host.RobolectricHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** An existing user's password, asked at stage 7. */
@RunWith(RobolectricTestRunner.class)
public class EnterPasswordForLoginActivityTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void theAcceptedPasswordIsStoredAndTheAddressBookUploadOpens() throws Exception {
      GatewayStandIn gateway = install.gateway("r=20");
      PreferenceStore.putString(app(), "us", "+447700900123");
      EnterPasswordForLoginActivity screen = next(mainAt(7), EnterPasswordForLoginActivity.class, 15);
      type(screen, R.id.pwdField, "secret1");
      click(screen, R.id.sendPwdForLogin);
      next(screen, BackupAddressBookWizard.class, 1);

      assertEquals(1, gateway.requests.size());
      assertEquals(5, PreferenceStore.getInt(app(), "as", 0));
      assertEquals("secret1", PreferenceStore.getPassword(app()));
   }

   @Test
   public void wrongOrEmptyPasswordsAreRefusedAndTheForgottenLinkStopsAtTheHiddenCommand() throws Exception {
      GatewayStandIn gateway = install.gateway("r=35");
      RalbezoActivity main = mainAt(7);
      EnterPasswordForLoginActivity screen = next(main, EnterPasswordForLoginActivity.class, 15);
      click(screen, R.id.sendPwdForLogin);
      assertEquals(screen.getString(R.string.err_pass_empty), dialogMessage(screen, null));
      type(screen, R.id.pwdField, "wrong1");
      click(screen, R.id.sendPwdForLogin);
      assertEquals(screen.getString(R.string.response_ko_wrong_ralbezo_username_or_pass),
            dialogMessage(screen, screen.getString(R.string.setup_login_waiting)));
      assertEquals(7, PreferenceStore.getInt(app(), "as", 0));

      // the code request's reply comes back under its hidden command name, which CommandResponseHandler ignores
      gateway.reply = "r=20";
      click(screen, R.id.forgotten_password_link);
      awaitRequests(gateway, 2);
      assertTrue(PreferenceStore.getBoolean(app(), "cpw", false));
      assertOpensNothing(screen);

      pressBack(screen);
      returnResult(screen, main);
      assertTrue(main.isFinishing());
   }
}
