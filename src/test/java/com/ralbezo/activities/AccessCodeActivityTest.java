package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.openHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The passcode lock, set and removed in the settings hub, asked for by AccessCodeActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccessCodeActivityTest {

   @Rule
   public final Install install = new Install();

   private static AccessCodeConfigActivity configure(Intent intent, String code, String confirmation) {
      AccessCodeConfigActivity config = Robolectric.buildActivity(AccessCodeConfigActivity.class, intent).setup().get();
      ((EditText) config.findViewById(R.id.etAccessCode)).setText(code);
      ((EditText) config.findViewById(R.id.etConfirmAccessCode)).setText(confirmation);
      config.findViewById(R.id.confirmButton).performClick();
      return config;
   }

   private static AccessCodeActivity unlock(AccessCodeActivity lock, String code) {
      ((EditText) lock.findViewById(R.id.access_code)).setText(code);
      lock.findViewById(R.id.confirmButton).performClick();
      return lock;
   }

   private static AccessCodeActivity lockScreen(Intent intent) {
      return Robolectric.buildActivity(AccessCodeActivity.class, intent).setup().get();
   }

   @Test
   public void lockIsSetAskedForAndRemovedWithTheCode() {
      RalbezoPreferencesActivity screen = openHub();
      click(screen, "passcode_lock");
      IntentForResult set = shadowOf(screen).getNextStartedActivityForResult();
      assertEquals(113, set.requestCode);
      AccessCodeConfigActivity config = configure(set.intent, "1234", "1234");
      assertTrue(config.isFinishing());
      assertEquals(230, shadowOf(config).getResultCode());
      assertFalse(PreferenceStore.getString(app(), "bec", "1234").contains("1234"));
      shadowOf(screen).receiveResult(set.intent, 230, null);
      assertTrue(PreferenceStore.getBoolean(app(), "be", false));
      assertTrue(((CheckBoxPreference) screen.findPreference("passcode_lock")).isChecked());

      AccessCodeActivity lock = unlock(lockScreen(new Intent(app(), AccessCodeActivity.class)), "9999");
      assertEquals(lock.getString(R.string.wrong_code), dialogText(lock));
      assertEquals("", ((EditText) lock.findViewById(R.id.access_code)).getText().toString());
      assertFalse(lock.isFinishing());
      unlock(lock, "1234");
      assertTrue(lock.isFinishing());
      assertEquals(100, shadowOf(lock).getResultCode());

      click(screen, "passcode_lock");
      IntentForResult remove = shadowOf(screen).getNextStartedActivityForResult();
      assertEquals(0, remove.requestCode);
      AccessCodeActivity ask = unlock(lockScreen(remove.intent), "1234");
      shadowOf(screen).receiveResult(remove.intent, shadowOf(ask).getResultCode(), null);
      assertFalse(PreferenceStore.getBoolean(app(), "be", true));
   }

   @Test
   public void codesAreCheckedAndOnlyTheCodeLiftsTheLock() {
      Intent intent = new Intent(app(), AccessCodeConfigActivity.class);
      Object[][] cases = { { "", "", R.string.blocking_code_empty }, { "1234", "", R.string.blocking_confirm_code_empty },
            { "1234", "1235", R.string.blocking_code_not_same }, { "abcde", "abcde", R.string.code_format_hint } };
      for (Object[] c : cases) {
         AccessCodeConfigActivity config = configure(intent, (String) c[0], (String) c[1]);
         assertEquals(config.getString((Integer) c[2]), dialogText(config));
         assertFalse(config.isFinishing());
      }
      assertTrue(configure(intent, "ab1", "ab1").isFinishing());

      AccessCodeActivity lock = lockScreen(new Intent(app(), AccessCodeActivity.class));
      lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertEquals(200, shadowOf(lock).getResultCode());

      PreferenceStore.putBoolean(app(), "be", true);
      RalbezoPreferencesActivity screen = openHub();
      click(screen, "passcode_lock");
      IntentForResult set = shadowOf(screen).getNextStartedActivityForResult();
      click(screen, "passcode_lock");
      IntentForResult remove = shadowOf(screen).getNextStartedActivityForResult();
      shadowOf(screen).receiveResult(remove.intent, 200, null);
      assertTrue(PreferenceStore.getBoolean(app(), "be", false));
      shadowOf(screen).receiveResult(set.intent, 0, null);
      assertFalse(PreferenceStore.getBoolean(app(), "be", true));
   }
}
