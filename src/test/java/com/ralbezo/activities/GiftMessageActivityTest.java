package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.assertOpensNothing;
import static com.ralbezo.host.RobolectricHost.awaitAccountReply;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The end of the setup (here after the phone check of stage 303): gift notice, home shortcut, welcome. */
@RunWith(RobolectricTestRunner.class)
public class GiftMessageActivityTest {

   @Rule
   public final Install install = new Install();

   /** The setup's last step done: RalbezoActivity.continueStartup runs. */
   static RalbezoActivity setupDone() throws Exception {
      RalbezoActivity main = mainAt(303);
      ValidatePhoneNumberCheckActivity check = next(main, ValidatePhoneNumberCheckActivity.class, 12);
      click(check, R.id.check_sms_btn);
      returnResult(check, main);
      awaitAccountReply(main);
      return main;
   }

   private static List<Intent> shortcutBroadcasts() {
      return shadowOf(app()).getBroadcastIntents().stream()
            .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).collect(Collectors.toList());
   }

   @Test
   public void theGiftThenTheShortcutThenTheWelcomeEndTheSetup() throws Exception {
      install.gateway("r=20");
      PreferenceStore.putInt(app(), "gm", 3);
      PreferenceStore.putInt(app(), "gf", 2);
      PreferenceStore.putBoolean(app(), "ujr", true);
      RalbezoActivity main = setupDone();

      GiftMessageActivity gift = next(main, GiftMessageActivity.class, 20);
      assertEquals(gift.getString(R.string.setup_gift_message, 3) + gift.getString(R.string.setup_gift_message_2, 2),
            ((TextView) gift.findViewById(R.id.messageForGiftSMS)).getText().toString());
      click(gift, R.id.buttonGo);
      returnResult(gift, main);
      assertTrue(PreferenceStore.getBoolean(app(), "gs", false));

      ShortcutActivity shortcut = next(main, ShortcutActivity.class, 19);
      click(shortcut, R.id.install_shortcut);
      returnResult(shortcut, main);
      Intent launch = shortcutBroadcasts().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
      assertEquals(SplashScreen.class.getName(), launch.getComponent().getClassName());

      WelcomeActivity welcome = next(main, WelcomeActivity.class, 21);
      ((CheckBox) welcome.findViewById(R.id.CheckBoxService)).setChecked(true);
      ((CheckBox) welcome.findViewById(R.id.CheckBoxPrivacy)).setChecked(true);
      click(welcome, R.id.enter);
      returnResult(welcome, main);
      assertEquals(100, PreferenceStore.getInt(app(), "as", 0));
      assertFalse(main.isFinishing());
   }

   @Test
   public void aShownGiftIsNotShownAgainAndADeclinedShortcutIsNotInstalled() throws Exception {
      install.gateway("r=20");
      PreferenceStore.putInt(app(), "gm", 3);
      PreferenceStore.putBoolean(app(), "gs", true);
      RalbezoActivity main = setupDone();
      ShortcutActivity shortcut = next(main, ShortcutActivity.class, 19);
      click(shortcut, R.id.dont_install_shortcut);
      returnResult(shortcut, main);
      assertTrue(shortcutBroadcasts().isEmpty());
      assertOpensNothing(main);
   }
}
