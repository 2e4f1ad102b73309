package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 27: associating a new number by an SMS to the gateway's number, opened from the account screen
 * as AssociateNumberClickListener opens it. Robolectric's telephony has no SMS service, so
 * SmsManager.divideMessage refuses the text: the job runs up to there.
 */
@RunWith(RobolectricTestRunner.class)
public class AssociateNewNumberActivityTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void theScreenNamesTheNumberHandsTheSmsToTheSmsManagerAndBackCloses() throws Exception {
      PreferenceStore.putString(app(), "np", "393400000000");
      AssociateNewNumberActivity screen = open(AssociateNewNumberActivity.class, new Intent(app(), AssociateNewNumberActivity.class));
      assertEquals(screen.getString(R.string.associate_new_number_text, "3400000000"),
            ((TextView) screen.findViewById(R.id.associate_new_number_label)).getText().toString());
      assertThrows(UnsupportedOperationException.class, () -> screen.findViewById(R.id.associate_new_number_button).performClick());
      click(screen, R.id.back);
      assertTrue(screen.isFinishing());
   }
}
