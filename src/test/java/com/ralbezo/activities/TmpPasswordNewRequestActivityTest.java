package com.ralbezo.activities;

import static com.ralbezo.activities.WizardSteps.click;
import static com.ralbezo.activities.WizardSteps.dialogMessage;
import static com.ralbezo.activities.WizardSteps.next;
import static com.ralbezo.activities.WizardSteps.returnResult;
import static com.ralbezo.activities.WizardSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.ralbezo.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GatewayStandIn;

/** Job 6: asking for the temporary password again from the confirmation screen. */
@RunWith(RobolectricTestRunner.class)
public class TmpPasswordNewRequestActivityTest {

   @Rule
   public final WizardSteps.Install install = new WizardSteps.Install();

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
      assertEquals(screen.getString(R.string.setup_phone_number_confirmation, "7700900123"),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      returnResult(screen, confirm);
      assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
      assertFalse(confirm.isFinishing());
   }
}
