package com.ralbezo.broadcastrcv;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralbezo.R;
import com.ralbezo.activities.ActivationCodeRequestActivity;
import com.ralbezo.activities.LoginActivity;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.services.ServicesUpdater;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/**
 * ServicesUpdater's completion reaches the screen that started it: on success LoginActivity handles
 * the login reply it stored with setListener; an error shows the update's error text.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServicesReceiverTest {

   @Rule
   public final Install install = new Install();

   private GatewayStandIn gw;

   @Before
   public void setUp() throws Exception {
      gw = install.gateway("r=63");
   }

   /** The automatic login RalbezoActivity starts after a password change, answered with r=63; then the services update it starts, answered with reply. */
   private LoginActivity loginThenUpdate(String reply) throws Exception {
      Intent intent = new Intent(app(), LoginActivity.class).putExtra("scrType", 0).putExtra("username", "+393331234567")
            .putExtra("password", "secret").putExtra("loginAuto", true);
      LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
      await("the services update", () -> shadowOf(app()).peekNextStartedService() != null);
      Intent update = shadowOf(app()).getNextStartedService();
      assertEquals(ServicesUpdater.class.getName(), update.getComponent().getClassName());
      gw.reply = reply;
      Robolectric.buildService(ServicesUpdater.class, update).create().startCommand(0, 1);
      return login;
   }

   @Test
   public void successHandsTheStoredLoginReplyOnAndAnErrorShowsItsText() throws Exception {
      LoginActivity login = loginThenUpdate("r=20&t_s0=5&t_g0=Status");
      await("the activation request", () -> shadowOf(login).peekNextStartedActivity() != null);
      assertEquals(ActivationCodeRequestActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
      assertEquals(2, PreferenceStore.getInt(app(), "as", 0));
      assertEquals(12, shadowOf(login).getResultCode());

      gw.reply = "r=63";
      LoginActivity failed = loginThenUpdate("r=75");
      String error = failed.getString(R.string.response_ko_manteinance, failed.getString(R.string.url_forum));
      await("the error", () -> error.equals(dialogText(failed)));
      assertEquals(0, shadowOf(failed).getLastShownDialogId().intValue());
   }
}
