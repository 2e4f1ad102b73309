package com.ralbezo.util;

import static com.ralbezo.host.RobolectricHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ralbezo.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleCryptoTest {

   @Test
   public void storedPasswordComesBackOnlyWithItsSeed() throws Exception {
      PreferenceStore.savePassword(app(), "pàssword 1");
      String stored = PreferenceStore.getString(app(), "pd", "");
      assertNotEquals("pàssword 1", stored);
      assertEquals("pàssword 1", PreferenceStore.getPassword(app()));
      String wrong;
      try {
         wrong = SimpleCrypto.decrypt("another seed", stored);
      } catch (Exception e) {
         wrong = null;
      }
      assertNotEquals("pàssword 1", wrong);
   }
}
