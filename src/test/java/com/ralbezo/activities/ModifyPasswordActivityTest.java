package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static com.ralbezo.host.RobolectricHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Changing the password with the old one, from the email choice of stage 501. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

   @Rule
   public final Install install = new Install();

   static ModifyPasswordActivity modify(RalbezoActivity main) throws Exception {
      ChangePasswordWithEmail email = next(main, ChangePasswordWithEmail.class, 16);
      click(email, R.id.changePwdEmailNo);
      returnResult(email, main);
      return next(main, ModifyPasswordActivity.class, 17);
   }

   static void submit(ModifyPasswordActivity screen, String username, String password) {
      type(screen, R.id.usernameField, username);
      type(screen, R.id.passwordField, password);
      click(screen, R.id.send_data);
   }

   @Test
   public void anAvailableChangeOpensTheSmsWithTheNewCredentials() throws Exception {
      install.gateway("r=20");
      PreferenceStore.putString(app(), "us", "alice");
      ModifyPasswordActivity screen = modify(mainAt(501));
      assertEquals("alice", ((TextView) screen.findViewById(R.id.usernameField)).getText().toString());
      submit(screen, "alice", "secret1");
      SendModifyPasswordSmsActivity sms = next(screen, SendModifyPasswordSmsActivity.class, 0);
      assertEquals("alice", sms.getIntent().getStringExtra("username"));
      assertEquals("secret1", sms.getIntent().getStringExtra("password"));
   }

   @Test
   public void credentialsAreCheckedAndAMissingNumberOrExitEndTheChange() throws Exception {
      GatewayStandIn gateway = install.gateway("r=63");
      RalbezoActivity main = mainAt(501);
      ModifyPasswordActivity screen = modify(main);
      submit(screen, "al", "secret1");
      assertEquals(screen.getString(R.string.err_username_less_than_3), dialogMessage(screen, null));
      submit(screen, "alice", "ALICE");
      assertEquals(screen.getString(R.string.err_username_password_equal), dialogMessage(screen, null));
      assertEquals(0, gateway.requests.size());
      submit(screen, "alice", "secret1");
      assertEquals(screen.getString(R.string.modify_password_ko_pn_required),
            dialogMessage(screen, screen.getString(R.string.change_password_in_progress)));

      main = mainAt(501);
      screen = modify(main);
      click(screen, R.id.exit_button);
      assertEquals(6, PreferenceStore.getInt(app(), "as", 0));
      returnResult(screen, main);
      assertTrue(main.isFinishing());
   }
}
