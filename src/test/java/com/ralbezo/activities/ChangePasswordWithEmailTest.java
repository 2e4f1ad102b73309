package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static org.junit.Assert.assertEquals;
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

/** The new password by email, at stage 501; or the change with the old password instead. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordWithEmailTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void yesSendsByEmailEndsTheSetupAndTellsToSignIn() throws Exception {
      PreferenceStore.putString(app(), "em", "alice@mail.example");
      RalbezoActivity main = mainAt(501);
      ChangePasswordWithEmail screen = next(main, ChangePasswordWithEmail.class, 16);
      assertEquals(screen.getString(R.string.change_password_email_part1, "alice@mail.example"),
            ((TextView) screen.findViewById(R.id.changePwdText1)).getText().toString());
      click(screen, R.id.changePwdEmailYes);
      returnResult(screen, main);

      assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("changeWithEmail", false));
      assertEquals(100, PreferenceStore.getInt(app(), "as", 0));
      assertEquals(main.getString(R.string.change_password_done_enter_in_login_screen), dialogMessage(main, null));
   }

   @Test
   public void noOpensTheChangeWithTheOldPassword() throws Exception {
      RalbezoActivity main = mainAt(501);
      ChangePasswordWithEmail screen = next(main, ChangePasswordWithEmail.class, 16);
      click(screen, R.id.changePwdEmailNo);
      returnResult(screen, main);
      next(main, ModifyPasswordActivity.class, 17);
   }
}
