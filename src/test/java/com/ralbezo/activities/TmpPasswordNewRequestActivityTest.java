package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.press;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static com.ralbezo.host.RobolectricHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** Asking for the temporary password again from the confirmation screen. */
@RunWith(RobolectricTestRunner.class)
public class TmpPasswordNewRequestActivityTest {

   @Rule
   public final Install install = new Install();

   private static TmpPasswordNewRequestActivity resend(ConfirmPasswordActivity confirm, String number) throws Exception {
      click(confirm, R.id.passwordNotReceived);
      TmpPasswordNewRequestActivity screen = next(confirm, TmpPasswordNewRequestActivity.class, 2);
      type(screen, R.id.newPwdPhoneNumberField, number);
      click(screen, R.id.sendNumberForNewPwdButton);
      return screen;
   }

   @Test
   public void code170SendsANewPasswordAndClosesBothScreensWith2() throws Exception {
      install.gateway("r=170");
      ConfirmPasswordActivity confirm = ConfirmPasswordActivityTest.confirmScreen();
      TmpPasswordNewRequestActivity screen = resend(confirm, "7700900123");
      assertEquals(screen.getString(R.string.setup_phone_number_confirmation, "7700900123"), dialogText(screen));
      press(screen, DialogInterface.BUTTON_POSITIVE);
      returnResult(screen, confirm);

      assertEquals(1, shadowOf(screen).getResultCode());
      assertTrue(confirm.isFinishing());
      assertEquals(2, shadowOf(confirm).getResultCode());
   }

   @Test
   public void code20ClosesOnlyThisScreenAndAnInvalidNumberIsNotSent() throws Exception {
      GatewayStandIn gateway = install.gateway("r=20");
      ConfirmPasswordActivity confirm = ConfirmPasswordActivityTest.confirmScreen();
      TmpPasswordNewRequestActivity invalid = resend(confirm, "12");
      assertEquals(invalid.getString(R.string.err_phone_not_valid), dialogMessage(invalid, null));
      assertEquals(0, gateway.requests.size());

      TmpPasswordNewRequestActivity screen = resend(confirm, "7700900123");
      press(screen, DialogInterface.BUTTON_POSITIVE);
      returnResult(screen, confirm);
      assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
      assertFalse(confirm.isFinishing());
   }
}
