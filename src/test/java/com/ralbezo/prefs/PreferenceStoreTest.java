package com.ralbezo.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored password that move credit checks the typed one against. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

   @Test
   public void passwordIsStoredEncryptedAndAnUnreadableOneCountsAsNone() {
      Context app = RuntimeEnvironment.getApplication();
      PreferenceStore.savePassword(app, "secret");
      assertFalse(PreferenceStore.getString(app, "pd", "secret").contains("secret"));
      assertEquals("secret", PreferenceStore.getPassword(app));
      PreferenceStore.putString(app, "pd", "not a cipher text");
      assertEquals("", PreferenceStore.getPassword(app));
   }
}
