package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.open;
import static com.ralbezo.host.RobolectricHost.receiveSms;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static com.ralbezo.host.RobolectricHost.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The change-password code read from the intercepted SMS. ChangePasswordEnterPhone.onCodeSent
 * opens this screen, which the gateway's reply can't reach (see ChangePasswordEnterPhoneTest), so it
 * starts here with the intent onCodeSent builds.
 */
@RunWith(RobolectricTestRunner.class)
public class InterceptChangePasswordSmsDialogActivityTest {

   @Rule
   public final Install install = new Install();

   private static InterceptChangePasswordSmsDialogActivity waitForCode() {
      Intent intent = new Intent(app(), InterceptChangePasswordSmsDialogActivity.class).putExtra("number", "447700900123");
      return open(InterceptChangePasswordSmsDialogActivity.class, intent);
   }

   @Test
   public void theCodeOpensTheNewPasswordScreenWhoseResultIsPassedOn() throws Exception {
      install.gateway("r=20");
      InterceptChangePasswordSmsDialogActivity intercept = waitForCode();
      receiveSms("447700900999", "Code 771234 to change your password");
      assertEquals("771234", PreferenceStore.getString(app(), "cpsmscode", ""));
      ChangePasswordWithCodeActivity change = next(intercept, ChangePasswordWithCodeActivity.class, 25);
      assertEquals("771234", change.getIntent().getStringExtra("code"));
      assertEquals("447700900123", change.getIntent().getStringExtra("phone"));

      type(change, R.id.changePwdPwdField, "newpass");
      type(change, R.id.changePwdRepeatPwd, "newpass");
      click(change, R.id.sendCodeAndPwdForChange);
      returnResult(change, intercept);
      assertEquals(2, shadowOf(intercept).getResultCode());
      assertEquals("newpass", shadowOf(intercept).getResultIntent().getStringExtra("password"));
   }

   @Test
   public void withoutAnSmsInTimeTheUserCanAskForANewCode() throws Exception {
      InterceptChangePasswordSmsDialogActivity intercept = waitForCode();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
      assertEquals(intercept.getString(R.string.change_pwd_sms_not_received),
            ((TextView) intercept.findViewById(R.id.errorText)).getText().toString());
      click(intercept, R.id.send_sms);
      assertEquals(11, shadowOf(intercept).getResultCode());
   }
}
