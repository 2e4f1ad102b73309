package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.open;
import static com.ralbezo.host.RobolectricHost.sentSmsDestination;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.host.SmsRadio;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Associating a new number by an SMS to the gateway's number, opened from the account screen
 * as AssociateNumberClickListener opens it. The host's radio (SmsRadio) sends it and reports each
 * part's result to the screen's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AssociateNewNumberActivityTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void theScreenNamesTheNumberTheSentSmsIsConfirmedAndBackCloses() throws Exception {
      PreferenceStore.putString(app(), "np", "393400000000");
      AssociateNewNumberActivity screen = open(AssociateNewNumberActivity.class, new Intent(app(), AssociateNewNumberActivity.class));
      assertEquals(screen.getString(R.string.associate_new_number_text, "3400000000"),
            ((TextView) screen.findViewById(R.id.associate_new_number_label)).getText().toString());
      click(screen, R.id.associate_new_number_button);
      assertEquals(screen.getString(R.string.associate_new_number_ok), dialogMessage(screen, screen.getString(R.string.send_data)));
      assertEquals("00393400000000", sentSmsDestination());
      click(screen, R.id.back);
      assertTrue(screen.isFinishing());
   }

   @Test
   public void aPartTheRadioCouldNotSendShowsTheSendError() throws Exception {
      SmsRadio.setSentResult(SmsManager.RESULT_ERROR_RADIO_OFF);
      AssociateNewNumberActivity screen = open(AssociateNewNumberActivity.class, new Intent(app(), AssociateNewNumberActivity.class));
      click(screen, R.id.associate_new_number_button);
      assertEquals(screen.getString(R.string.associate_new_number_ko), dialogMessage(screen, screen.getString(R.string.send_data)));
   }
}
