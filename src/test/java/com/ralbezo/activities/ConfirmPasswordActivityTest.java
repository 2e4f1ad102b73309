package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.type;
import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** The temporary password with terms and privacy accepted, at stage 4. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmPasswordActivityTest {

   @Rule
   public final Install install = new Install();

   static ConfirmPasswordActivity confirmScreen() throws Exception {
      PreferenceStore.putString(app(), "ph", "447700900123");
      ConfirmPasswordActivity screen = next(mainAt(4), ConfirmPasswordActivity.class, 3);
      assertEquals(true, screen.getIntent().getBooleanExtra("fromRalbezoActivity", false));
      return screen;
   }

   private static void submit(ConfirmPasswordActivity screen, String password, boolean terms, boolean privacy) {
      type(screen, R.id.tmpPwdField, password);
      ((CheckBox) screen.findViewById(R.id.CheckBoxService)).setChecked(terms);
      ((CheckBox) screen.findViewById(R.id.CheckBoxPrivacy)).setChecked(privacy);
      click(screen, R.id.sendTmpPwd);
   }

   @Test
   public void theAcceptedTemporaryPasswordIsStoredAndTheAddressBookUploadOpens() throws Exception {
      install.gateway("r=20&p=447700900555&d=44");
      ConfirmPasswordActivity screen = confirmScreen();
      submit(screen, "tmp12", true, true);
      next(screen, BackupAddressBookWizard.class, 1);

      assertEquals(5, PreferenceStore.getInt(app(), "as", 0));
      assertEquals("+447700900123", PreferenceStore.getString(app(), "us", ""));
      assertEquals("tmp12", PreferenceStore.getPassword(app()));
      assertEquals("447700900555", PreferenceStore.getString(app(), "ph", ""));
      assertEquals("0044", PreferenceStore.getString(app(), "dp", ""));
   }

   @Test
   public void passwordTermsAndPrivacyAreCheckedInTurnAndAWrongPasswordIsRefused() throws Exception {
      GatewayStandIn gateway = install.gateway("r=171");
      ConfirmPasswordActivity screen = confirmScreen();
      submit(screen, "", true, true);
      assertEquals(screen.getString(R.string.err_pass_empty), dialogMessage(screen, null));
      submit(screen, "tmp12", false, false);
      assertEquals(screen.getString(R.string.err_terms_not_accepted), dialogMessage(screen, null));
      submit(screen, "tmp12", true, false);
      assertEquals(screen.getString(R.string.err_privacy_not_accepted), dialogMessage(screen, null));
      assertEquals(0, gateway.requests.size());

      submit(screen, "tmp12", true, true);
      assertEquals(screen.getString(R.string.response_ko_tmp_password), dialogMessage(screen, screen.getString(R.string.setup_tmp_password_sending)));
      assertEquals(4, PreferenceStore.getInt(app(), "as", 0));
   }
}
