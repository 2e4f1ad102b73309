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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/**
 * A forgotten password, from the sign-in's login screen. The code request reaches the gateway;
 * its reply comes back under the request's hidden command name, which CommandResponseHandler ignores,
 * so the job stops there.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordEnterPhoneTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void theNumberGoesToTheGatewayAndBackLeavesTheLogin() throws Exception {
      GatewayStandIn gateway = install.gateway("r=20");
      AccessActivity access = next(mainAt(1), AccessActivity.class, 2);
      click(access, R.id.already_ralbezo_user);
      LoginActivity login = next(access, LoginActivity.class, 1);
      click(login, R.id.forgotPassword);
      ChangePasswordEnterPhone screen = next(login, ChangePasswordEnterPhone.class, 2);
      assertTrue(PreferenceStore.getBoolean(app(), "cpw", false));
      assertFalse(screen.getIntent().getBooleanExtra("fromsettings", true));

      type(screen, R.id.newPwdPhoneNumberField, "12");
      click(screen, R.id.sendNumberForNewPwdButton);
      assertEquals(screen.getString(R.string.err_phone_not_valid), dialogMessage(screen, null));
      type(screen, R.id.newPwdPhoneNumberField, "7700900123");
      click(screen, R.id.sendNumberForNewPwdButton);
      awaitRequests(gateway, 1);
      assertOpensNothing(screen);

      pressBack(screen);
      returnResult(screen, login);
      assertEquals(1464, shadowOf(screen).getResultCode());
      assertEquals(25, shadowOf(login).getResultCode());
   }
}
