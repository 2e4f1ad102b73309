package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.pressBack;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 8: validating the phone by an SMS to the gateway's number, at stage 300. Robolectric's telephony
 * has no SMS service, so SmsManager.divideMessage refuses the text: the job runs up to there.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidatePhoneNumberActivityTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void theScreenNamesTheNumberAndHandsTheSignedTextToTheSmsManager() throws Exception {
      PreferenceStore.putString(app(), "np", "393400000000");
      ValidatePhoneNumberActivity screen = next(mainAt(300), ValidatePhoneNumberActivity.class, 12);
      assertEquals(screen.getString(R.string.validate_phone_number_summary_from_login, "3400000000"),
            ((TextView) screen.findViewById(R.id.validate_phone_nunber_text)).getText().toString());
      assertThrows(UnsupportedOperationException.class, () -> screen.findViewById(R.id.validate_btn).performClick());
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
