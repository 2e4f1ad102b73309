package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.fence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** The profile, as RalbezoActivity opens it when "fp" (type 1, forced) or "sa" (type 2) is set. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

   @Rule
   public final Install install = new Install();

   private static ProfileActivity open(int type) {
      return Robolectric.buildActivity(ProfileActivity.class, new Intent(app(), ProfileActivity.class).putExtra("type", type)).setup().get();
   }

   private static void submit(ProfileActivity screen, String zip, int year) {
      ((EditText) screen.findViewById(R.id.cap_field)).setText(zip);
      ((DatePicker) screen.findViewById(R.id.date_picker)).updateDate(year, 2, 15);
      screen.findViewById(R.id.submit_profile).performClick();
   }

   @Test
   public void forcedProfileIsSubmittedAndNoLongerForced() throws Exception {
      PreferenceStore.putBoolean(app(), "fp", true);
      GatewayStandIn gw = install.gateway("r=12");
      ProfileActivity screen = open(1);
      await(() -> screen.getString(R.string.response_ko_authorizations).equals(dialogText(screen)));
      gw.reply = "r=20";
      ((Spinner) screen.findViewById(R.id.gender_spinner)).setSelection(1);
      submit(screen, "20100", 1990);
      await(screen::isFinishing);
      assertTrue(gw.requests.get(1), gw.requests.get(1).endsWith("=20100&=1&=15&=3&=1990"));
      assertFalse(PreferenceStore.getBoolean(app(), "fp", true));
   }

   @Test
   public void theOpeningReplyIsTakenForTheSubmitReplyAsItsCommandNameIsHidden() throws Exception {
      PreferenceStore.putBoolean(app(), "fp", true);
      install.gateway("r=20&z=20100&bd=15&bm=3&by=1990&g=1");
      ProfileActivity screen = open(1);
      await(screen::isFinishing);
      assertEquals("", ((EditText) screen.findViewById(R.id.cap_field)).getText().toString());
      assertFalse(PreferenceStore.getBoolean(app(), "fp", true));
   }

   @Test
   public void aBirthMonthThatIsNoNumberLeavesTheDateAndFillsTheRest() throws Exception {
      install.gateway("r=12");
      ProfileActivity screen = open(2);
      fence(screen.requestSender);
      new ProfileUpdateRunnable(screen, "20100", "15", "", "1990", "1").run();
      assertEquals("20100", ((EditText) screen.findViewById(R.id.cap_field)).getText().toString());
      assertEquals(1, ((Spinner) screen.findViewById(R.id.gender_spinner)).getSelectedItemPosition());
   }

   @Test
   public void zipAndBirthDateAreCheckedBeforeSendingAndTheButtonsFollowTheType() throws Exception {
      GatewayStandIn gw = install.gateway("r=12");
      ProfileActivity screen = open(2);
      fence(screen.requestSender);
      dialogMessage(screen, null);
      submit(screen, "", 1990);
      assertEquals(screen.getString(R.string.zip_code_empty), dialogMessage(screen, null));
      submit(screen, "20100", Calendar.getInstance().get(Calendar.YEAR) + 1);
      assertEquals(screen.getString(R.string.bd_date_not_valid), dialogText(screen));
      fence(screen.requestSender);
      assertFalse(gw.requests.stream().anyMatch(request -> request.contains("=15&=3&=")));
      screen.findViewById(R.id.cancel_or_exit_btn).performClick();
      assertTrue(screen.isFinishing());
      assertEquals(0, shadowOf(screen).getResultCode());

      ProfileActivity forced = open(1);
      forced.findViewById(R.id.cancel_or_exit_btn).performClick();
      assertTrue(forced.isFinishing());
      assertEquals(25, shadowOf(forced).getResultCode());
   }
}
