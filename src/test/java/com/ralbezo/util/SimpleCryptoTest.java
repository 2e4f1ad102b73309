package com.ralbezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.ralbezo.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleCryptoTest {

   @Test
   public void storedPasswordComesBackOnlyWithItsSeed() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      String before = PreferenceStore.getString(app, "pd", "");
      PreferenceStore.savePassword(app, "pàssword 1");
      try {
         String stored = PreferenceStore.getString(app, "pd", "");
         assertNotEquals("pàssword 1", stored);
         assertEquals("pàssword 1", PreferenceStore.getPassword(app));
         String wrong;
         try {
            wrong = SimpleCrypto.decrypt("another seed", stored);
         } catch (Exception e) {
            wrong = null;
         }
         assertNotEquals("pàssword 1", wrong);
      } finally {
         PreferenceStore.putString(app, "pd", before);
      }
   }
}
