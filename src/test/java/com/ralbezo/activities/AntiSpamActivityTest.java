package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** The anti-spam filter, one number allowed or blocked on the server. */
@RunWith(RobolectricTestRunner.class)
public class AntiSpamActivityTest {

   @Rule
   public final Install install = new Install();

   private static AntiSpamActivity open() {
      return Robolectric.buildActivity(AntiSpamActivity.class, new Intent(app(), AntiSpamActivity.class)).setup().get();
   }

   private static void send(AntiSpamActivity screen, String number, int choice) {
      ((EditText) screen.findViewById(R.id.phoneNumberField)).setText(number);
      RadioGroup choices = screen.findViewById(R.id.rdgChoice);
      if (choice == -1) {
         choices.clearCheck();
      } else {
         choices.check(choice);
      }
      screen.findViewById(R.id.buttonSend).performClick();
   }

   @Test
   public void allowedNumberIsSavedOnTheServer() throws Exception {
      GatewayStandIn gw = install.gateway("r=20");
      AntiSpamActivity screen = open();
      send(screen, "+39 333 1234567", R.id.rdbAllowed);
      await(() -> screen.getString(R.string.config_saved_on_server).equals(dialogText(screen)));
      assertTrue("the label's two hidden parameter names are one key, so only the number is left: " + gw.requests.get(0),
            gw.requests.get(0).endsWith("&[0][]=393331234567"));
      press(screen, DialogInterface.BUTTON_POSITIVE);
      assertTrue(screen.isFinishing());
   }

   @Test
   public void numberAndChoiceAreCheckedAndServerErrorsReported() throws Exception {
      install.gateway("r=12");
      AntiSpamActivity screen = open();
      Object[][] cases = { { "", R.id.rdbAllowed, R.string.err_phone_not_valid }, { "12", R.id.rdbAllowed, R.string.err_phone_not_valid },
            { "3331234567", R.id.rdbAllowed, R.string.ko_phone_number_not_internation },
            { "+393331234567", -1, R.string.antispam_rdg_not_selected } };
      for (Object[] c : cases) {
         send(screen, (String) c[0], (Integer) c[1]);
         assertEquals((String) c[0], screen.getString((Integer) c[2]), dialogMessage(screen, null));
      }
      assertNull(screen.requestSender);
      send(screen, "+393331234567", R.id.rdbAllowed);
      await(() -> screen.getString(R.string.response_ko_authorizations).equals(dialogText(screen)));
   }
}
