package com.ralbezo.activities;

import static com.ralbezo.activities.AccessActivityTest.SERVICES;
import static com.ralbezo.activities.AccessActivityTest.updateServices;
import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.open;
import static com.ralbezo.host.RobolectricHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** Changing the login from the account screen; and the first login from the sign-in's link. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

   @Rule
   public final Install install = new Install();

   private static LoginActivity changeLogin(String username) {
      PreferenceStore.putString(app(), "us", "alice");
      PreferenceStore.savePassword(app(), "secret1");
      LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("scrType", 1));
      assertEquals("alice", ((TextView) login.findViewById(R.id.loginUsernameField)).getText().toString());
      assertEquals("secret1", ((TextView) login.findViewById(R.id.loginPasswordField)).getText().toString());
      type(login, R.id.loginUsernameField, username);
      click(login, R.id.buttonSignin);
      return login;
   }

   @Test
   public void newCredentialsAreCheckedStoredAndTheSameOnesJustClose() throws Exception {
      GatewayStandIn gateway = install.gateway("r=20&d=44");
      LoginActivity same = changeLogin("alice");
      assertTrue(same.isFinishing());
      assertEquals(0, gateway.requests.size());

      LoginActivity login = changeLogin("bob");
      await("the login", login::isFinishing);
      assertEquals(1, gateway.requests.size());
      assertEquals("bob", PreferenceStore.getString(app(), "us", ""));
      assertEquals("secret1", PreferenceStore.getPassword(app()));
      assertEquals("0044", PreferenceStore.getString(app(), "dp", ""));
   }

   @Test
   public void anUnvalidatedOrWrongLoginIsRefused() throws Exception {
      GatewayStandIn gateway = install.gateway("r=63");
      LoginActivity login = changeLogin("bob");
      ActivationCodeRequestActivity request = next(login, ActivationCodeRequestActivity.class, -1);
      assertEquals(201, PreferenceStore.getInt(app(), "as", 0));
      assertEquals(13, shadowOf(login).getResultCode());
      assertTrue(request.getIntent().getBooleanExtra("changingLogin", false));
      assertEquals("bob", request.getIntent().getStringExtra("username"));

      gateway.reply = "r=35";
      LoginActivity wrong = changeLogin("carl");
      assertEquals(wrong.getString(R.string.response_ko_wrong_ralbezo_username_or_pass_for_chg_pwd),
            dialogMessage(wrong, wrong.getString(R.string.setup_login_waiting)));
   }

   @Test
   public void anExistingUserLogsInFromTheSignInAndGoesToTheAddressBookUpload() throws Exception {
      GatewayStandIn gateway = install.gateway("r=20");
      AccessActivity access = next(mainAt(1), AccessActivity.class, 2);
      click(access, R.id.already_ralbezo_user);
      LoginActivity login = next(access, LoginActivity.class, 1);
      type(login, R.id.loginUsernameField, "alice");
      type(login, R.id.loginPasswordField, "secret1");
      click(login, R.id.buttonSignin);
      updateServices(gateway, SERVICES);
      next(login, BackupAddressBookWizard.class, 1);

      assertEquals(5, PreferenceStore.getInt(app(), "as", 0));
      assertEquals(11, shadowOf(login).getResultCode());
      assertEquals("alice", PreferenceStore.getString(app(), "us", ""));
      assertEquals("secret1", PreferenceStore.getPassword(app()));
   }
}
