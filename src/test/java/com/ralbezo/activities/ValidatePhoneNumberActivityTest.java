package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.pressBack;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static com.ralbezo.host.RobolectricHost.sentSmsDestination;
import static com.ralbezo.host.RobolectricHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Validating the phone by an SMS to the gateway's number, at stage 300. The host's radio
 * (SmsRadio) sends it and reports each part's result to the screen's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidatePhoneNumberActivityTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void theSentValidationSmsOpensTheCheck() throws Exception {
      PreferenceStore.putString(app(), "np", "393400000000");
      ValidatePhoneNumberActivity screen = next(mainAt(300), ValidatePhoneNumberActivity.class, 12);
      assertEquals(screen.getString(R.string.validate_phone_number_summary_from_login, "3400000000"),
            ((TextView) screen.findViewById(R.id.validate_phone_nunber_text)).getText().toString());
      click(screen, R.id.validate_btn);
      assertEquals("00393400000000", sentSmsDestination());
      IntentForResult check = started(screen);
      assertEquals(ValidatePhoneNumberCheckActivity.class.getName(), check.intent.getComponent().getClassName());
      assertEquals(1, check.requestCode);
      assertEquals(302, PreferenceStore.getInt(app(), "as", 0));
   }

   @Test
   public void aPartTheRadioCouldNotSendShowsTheErrorAndTheCheckStaysClosed() throws Exception {
      SmsRadio.setSentResult(SmsManager.RESULT_ERROR_NO_SERVICE);
      ValidatePhoneNumberActivity screen = next(mainAt(300), ValidatePhoneNumberActivity.class, 12);
      click(screen, R.id.validate_btn);
      assertEquals(screen.getString(R.string.associate_new_number_ko), dialogMessage(screen, screen.getString(R.string.send_data)));
      assertNull(shadowOf(screen).peekNextStartedActivityForResult());
      assertEquals(300, PreferenceStore.getInt(app(), "as", 0));
   }

   @Test
   public void backReturns25AndTheMainScreenCloses() throws Exception {
      RalbezoActivity main = mainAt(301);
      ValidatePhoneNumberActivity screen = next(main, ValidatePhoneNumberActivity.class, 12);
      pressBack(screen);
      returnResult(screen, main);
      assertEquals(25, shadowOf(screen).getResultCode());
      assertTrue(main.isFinishing());
   }
}
