package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.fence;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** Move credit, from the credit menu or the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class MoveCreditActivityTest {

   @Rule
   public final Install install = new Install();

   @Before
   public void setUp() {
      PreferenceStore.savePassword(app(), "secret");
   }

   private static MoveCreditActivity open() {
      return Robolectric.buildActivity(MoveCreditActivity.class, new Intent(app(), MoveCreditActivity.class)).setup().get();
   }

   private static void submit(MoveCreditActivity screen, String recipient, String amount, String password) {
      ((EditText) screen.findViewById(R.id.creditRecipientNumberField)).setText(recipient);
      ((EditText) screen.findViewById(R.id.creditAmountField)).setText(amount);
      ((EditText) screen.findViewById(R.id.moveCreditPasswordField)).setText(password);
      screen.findViewById(R.id.buttonMoveCredit).performClick();
   }

   @Test
   public void transferReachesTheGatewayAndWaitsAtTheHiddenCommandName() throws Exception {
      GatewayStandIn gw = install.gateway("r=20&s=77&e=Anna");
      MoveCreditActivity screen = open();
      submit(screen, "333 1234567", "5", "secret");
      assertEquals(screen.getString(R.string.credit_move_waiting), dialogText(screen));
      fence(screen.requestSender);
      assertTrue(gw.requests.get(0), gw.requests.get(0).endsWith("=393331234567&=5&=1"));
      assertEquals("the reply is not taken as the transfer's: its command name is hidden",
            screen.getString(R.string.credit_move_waiting), dialogText(screen));
   }

   @Test
   public void inputIsCheckedInOrderBeforeAnythingIsSent() throws Exception {
      MoveCreditActivity screen = open();
      Object[][] cases = { { "", "", "", R.string.credit_no_destination_provided }, { "12", "", "", R.string.err_phone_not_valid },
            { "3331234567", " 0 ", "", R.string.credit_no_amount_provided }, { "3331234567", "5", "", R.string.credit_no_password_provided },
            { "3331234567", "5", "Secret", R.string.credit_password_not_matching } };
      for (Object[] c : cases) {
         submit(screen, (String) c[0], (String) c[1], (String) c[2]);
         assertEquals(screen.getString((Integer) c[3]), dialogMessage(screen, null));
      }
      assertNull(screen.requestSender);
   }
}
