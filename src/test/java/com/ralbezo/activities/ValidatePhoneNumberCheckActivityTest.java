package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.awaitAccountReply;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.open;
import static com.ralbezo.host.RobolectricHost.pressBack;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static com.ralbezo.host.RobolectricHost.sentSmsDestination;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** Asking the gateway whether the validation SMS arrived, at stages 302 and 303. */
@RunWith(RobolectricTestRunner.class)
public class ValidatePhoneNumberCheckActivityTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void aConfirmedNumberIsStoredAndTheAddressBookUploadOpens() throws Exception {
      install.gateway("r=20&p=447700900123&g=2");
      ValidatePhoneNumberCheckActivity screen = next(mainAt(302), ValidatePhoneNumberCheckActivity.class, 12);
      click(screen, R.id.check_sms_btn);
      next(screen, BackupAddressBookWizard.class, 0);

      assertEquals(5, PreferenceStore.getInt(app(), "as", 0));
      assertEquals("+447700900123", PreferenceStore.getString(app(), "us", ""));
      assertEquals(2, PreferenceStore.getInt(app(), "gm", 0));
      assertEquals(100, shadowOf(screen).getResultCode());
   }

   @Test
   public void afterLoginTheCheckEndsTheSetupAndAnUnconfirmedNumberShowsTheFailure() throws Exception {
      GatewayStandIn gateway = install.gateway("r=57");
      ValidatePhoneNumberCheckActivity waiting = next(mainAt(303), ValidatePhoneNumberCheckActivity.class, 12);
      click(waiting, R.id.check_sms_btn);
      assertEquals(waiting.getString(R.string.validate_phone_check_failed), dialogMessage(waiting, waiting.getString(R.string.verifying_check_sms)));
      assertEquals(View.VISIBLE, waiting.findViewById(R.id.validation_phone_check_text).getVisibility());
      assertFalse(waiting.isFinishing());

      gateway.reply = "r=20";
      RalbezoActivity main = mainAt(303);
      ValidatePhoneNumberCheckActivity screen = next(main, ValidatePhoneNumberCheckActivity.class, 12);
      click(screen, R.id.check_sms_btn);
      returnResult(screen, main);
      assertEquals(100, PreferenceStore.getInt(app(), "as", 0));
      next(main, ShortcutActivity.class, 19);
      awaitAccountReply(main);
   }

   @Test
   public void theResentSmsStartsThePolling() throws Exception {
      PreferenceStore.putString(app(), "np", "393400000000");
      ValidatePhoneNumberCheckActivity screen = next(mainAt(302), ValidatePhoneNumberCheckActivity.class, 12);
      click(screen, R.id.resend_validate_sms_btn);
      assertEquals("00393400000000", sentSmsDestination());
      assertEquals(screen.getString(R.string.verifying_check_sms), dialogText(screen));
      pressBack(screen);
      assertEquals(25, shadowOf(screen).getResultCode());
   }

   @Test
   public void openedAfterTheSmsItPollsAndBackStopsIt() throws Exception {
      ValidatePhoneNumberCheckActivity screen = open(ValidatePhoneNumberCheckActivity.class,
            new Intent(app(), ValidatePhoneNumberCheckActivity.class));
      assertEquals(View.VISIBLE, screen.findViewById(R.id.validation_phone_check_background_text).getVisibility());
      pressBack(screen);
      assertTrue(screen.isFinishing());
      assertEquals(25, shadowOf(screen).getResultCode());
   }
}
