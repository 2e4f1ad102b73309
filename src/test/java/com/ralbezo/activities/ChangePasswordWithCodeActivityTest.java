package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static com.ralbezo.host.RobolectricHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** The new password with the SMS code, at stage 500, and where the main screen goes next. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordWithCodeActivityTest {

   @Rule
   public final Install install = new Install();

   private static ChangePasswordWithCodeActivity change(RalbezoActivity main, String password, String repeat) throws Exception {
      ChangePasswordWithCodeActivity screen = next(main, ChangePasswordWithCodeActivity.class, 16);
      type(screen, R.id.changePwdPwdField, password);
      type(screen, R.id.changePwdRepeatPwd, repeat);
      click(screen, R.id.sendCodeAndPwdForChange);
      return screen;
   }

   @Test
   public void theNewPasswordIsSavedAndTheLoginSignsInWithIt() throws Exception {
      install.gateway("r=20");
      PreferenceStore.putString(app(), "ph", "447700900123");
      PreferenceStore.putBoolean(app(), "cpw", true);
      RalbezoActivity main = mainAt(500);
      ChangePasswordWithCodeActivity screen = change(main, "newpass", "NEWPASS");
      assertEquals("447700900123", screen.getIntent().getStringExtra("phone"));
      returnResult(screen, main);

      assertEquals("newpass", PreferenceStore.getPassword(app()));
      assertEquals("+447700900123", PreferenceStore.getString(app(), "us", ""));
      assertEquals(1, PreferenceStore.getInt(app(), "as", 0));
      LoginActivity login = next(main, LoginActivity.class, 2);
      assertEquals("+447700900123", login.getIntent().getStringExtra("username"));
      assertEquals("newpass", login.getIntent().getStringExtra("password"));
      assertTrue(login.getIntent().getBooleanExtra("loginAuto", false));
   }

   @Test
   public void passwordsAreCheckedAndARefusalIsShownAndFromSettingsTheChangeEndsTheSetup() throws Exception {
      GatewayStandIn gateway = install.gateway("r=176");
      RalbezoActivity main = mainAt(500);
      ChangePasswordWithCodeActivity screen = change(main, "abc", "abc");
      assertEquals(screen.getString(R.string.err_pass_less_than_5_char), dialogMessage(screen, null));
      type(screen, R.id.changePwdRepeatPwd, "other1");
      type(screen, R.id.changePwdPwdField, "newpass");
      click(screen, R.id.sendCodeAndPwdForChange);
      assertEquals(screen.getString(R.string.err_password_repeated_not_equal), dialogMessage(screen, null));
      type(screen, R.id.changePwdRepeatPwd, "newpass");
      click(screen, R.id.sendCodeAndPwdForChange);
      assertEquals(ServerResponse.getErrorMessage(176, null), dialogMessage(screen, screen.getString(R.string.change_password_in_progress)));
      assertFalse(screen.isFinishing());

      gateway.reply = "r=20";
      main = mainAt(500);
      screen = change(main, "newpass", "newpass");
      returnResult(screen, main);
      assertEquals(100, PreferenceStore.getInt(app(), "as", 0));
      assertNull(shadowOf(main).peekNextStartedActivityForResult());
   }
}
