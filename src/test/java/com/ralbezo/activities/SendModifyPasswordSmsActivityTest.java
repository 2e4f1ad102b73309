package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.press;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static com.ralbezo.host.RobolectricHost.sentSmsDestination;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.host.SmsRadio;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The password change confirmed by an SMS to the gateway's number, which the host's radio
 * (SmsRadio) sends, then the login with the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class SendModifyPasswordSmsActivityTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void theSentSmsIsConfirmedAndSigningInSavesTheNewPassword() throws Exception {
      install.gateway("r=20");
      PreferenceStore.putString(app(), "np", "393400000000");
      ModifyPasswordActivity modify = ModifyPasswordActivityTest.modify(mainAt(501));
      ModifyPasswordActivityTest.submit(modify, "alice", "secret1");
      SendModifyPasswordSmsActivity screen = next(modify, SendModifyPasswordSmsActivity.class, 0);
      click(screen, R.id.modify_password_sms_send_button);
      assertEquals("00393400000000", sentSmsDestination());
      await("the confirmation", () -> screen.getString(R.string.modify_password_ok).equals(dialogText(screen)));

      press(screen, DialogInterface.BUTTON_POSITIVE);
      assertEquals(screen.getString(R.string.login_ok), dialogMessage(screen, screen.getString(R.string.setup_login_waiting)));
      assertEquals("alice", PreferenceStore.getString(app(), "us", ""));
   }

   @Test
   public void aPartTheRadioCouldNotSendShowsTheSendError() throws Exception {
      install.gateway("r=20");
      SmsRadio.setSentResult(SmsManager.RESULT_ERROR_NO_SERVICE);
      ModifyPasswordActivity modify = ModifyPasswordActivityTest.modify(mainAt(501));
      ModifyPasswordActivityTest.submit(modify, "alice", "secret1");
      SendModifyPasswordSmsActivity screen = next(modify, SendModifyPasswordSmsActivity.class, 0);
      click(screen, R.id.modify_password_sms_send_button);
      assertEquals(screen.getString(R.string.associate_new_number_ko), dialogMessage(screen, screen.getString(R.string.send_data)));
   }

   @Test
   public void backLeavesTheChange() throws Exception {
      install.gateway("r=20");
      PreferenceStore.putString(app(), "np", "393400000000");
      RalbezoActivity main = mainAt(501);
      ModifyPasswordActivity modify = ModifyPasswordActivityTest.modify(main);
      ModifyPasswordActivityTest.submit(modify, "alice", "secret1");
      SendModifyPasswordSmsActivity screen = next(modify, SendModifyPasswordSmsActivity.class, 0);
      assertEquals(screen.getString(R.string.modify_password_sms_summary, "3400000000"),
            ((TextView) screen.findViewById(R.id.modify_password_sms_text)).getText().toString());

      click(screen, R.id.back);
      returnResult(screen, modify);
      returnResult(modify, main);
      assertEquals(Activity.RESULT_CANCELED, shadowOf(modify).getResultCode());
      assertFalse(main.isFinishing());
   }
}
