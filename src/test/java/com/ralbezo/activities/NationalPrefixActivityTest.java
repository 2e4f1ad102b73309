package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The national prefix (preference "dp"), which national numbers take when they are normalised. */
@RunWith(RobolectricTestRunner.class)
public class NationalPrefixActivityTest {

   private static NationalPrefixActivity open() {
      return Robolectric.buildActivity(NationalPrefixActivity.class, new Intent(app(), NationalPrefixActivity.class)).setup().get();
   }

   private static void save(NationalPrefixActivity screen, String prefix) {
      ((EditText) screen.findViewById(R.id.nationalPrefixField)).setText(prefix);
      screen.findViewById(R.id.nationalPrefixSave).performClick();
   }

   @Test
   public void savedPrefixIsGivenToNationalNumbers() {
      NationalPrefixActivity screen = open();
      assertEquals("0039", ((EditText) screen.findViewById(R.id.nationalPrefixField)).getText().toString());
      save(screen, "0044");
      assertTrue(screen.isFinishing());
      assertEquals("0044", PreferenceStore.getString(app(), "dp", null));
      assertEquals("447911123456", Util.normalizeNumber("07911 123456"));
   }

   @Test
   public void onlyAPlusOrDoubleZeroAndACountryCodeIsAccepted() {
      for (String wrong : new String[] { "", "44", "0044x", "00" }) {
         NationalPrefixActivity screen = open();
         save(screen, wrong);
         assertEquals(wrong, screen.getString(R.string.err_default_prefix_not_valid), dialogText(screen));
         assertFalse(screen.isFinishing());
      }
      NationalPrefixActivity screen = open();
      save(screen, "+44");
      assertTrue("the error text asks for +44", screen.isFinishing());
   }
}
