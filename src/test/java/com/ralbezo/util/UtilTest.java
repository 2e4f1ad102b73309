package com.ralbezo.util;

import static com.ralbezo.host.RobolectricHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralbezo.R;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.exceptions.InvalidPhoneNumberException;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phone numbers are stored as international digits without "+" or "00"; "dp" is the user's dialing prefix. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

   @Test
   public void everySpellingOfANumberNormalizesToTheStoredForm() {
      for (String spelling : new String[] { "+39 333 123 4567", "0039-333-1234567", "393331234567", "(333) 123.4567" }) {
         assertEquals(spelling, "393331234567", Util.normalizeNumber(spelling));
      }
      assertEquals("39061234567", Util.normalizeNumber("06 1234567"));
      assertEquals(Util.comparablePhoneNumber("+393331234567"), Util.comparablePhoneNumber("333 1234567"));
      assertEquals("TIM", Util.normalizeNumber("TIM"));
      PreferenceStore.putString(app(), "dp", "0044");
      assertEquals("447911123456", Util.normalizeNumber("07911 123456"));
      assertEquals("393331234567", Util.normalizeNumber("+39 333 1234567"));
   }

   @Test
   public void homeNumbersShowWithoutAndDialWithThePrefix() {
      assertEquals("3331234567", Util.formatPhoneNumber("393331234567"));
      assertEquals("447911123456", Util.formatPhoneNumber("447911123456"));
      assertNull(Util.formatPhoneNumber(null));
      assertEquals("3331234567", Util.stripPrefix("+39 333 1234567"));
      assertEquals("4916", Util.toInternational("00394916", "0039"));
      assertEquals("00393331234567", Util.toDialableNumber("3331234567"));
      assertEquals("00393331234567", Util.toSmsAddress("393331234567"));
      assertEquals("00447911123456", Util.applyPrefix(Util.extractNumber("Bob <+44 7911 123456>"), "0039"));
   }

   @Test
   public void validatorsAcceptPhoneNumbersOnlyAndTellTheUserWhy() throws Exception {
      assertTrue(Util.isValidNumber("+39 333 1234567"));
      assertTrue(Util.isValidNumber("3331234567"));
      assertFalse(Util.isValidNumber("12345"));
      assertFalse(Util.isValidNumber("+39 3331234567890123"));
      assertFalse(Util.isValidNumber("333 CALL ME"));
      assertTrue(Util.isInternational("0044 7911 123456"));
      assertFalse(Util.isInternational("3331234567"));
      try {
         Util.validatePhoneNumber("12345");
         fail();
      } catch (InvalidPhoneNumberException e) {
         assertEquals(app().getString(R.string.err_phone_not_valid), e.toString());
      }
      Util.validateItalianNumber("333 1234567");
      for (String notItalianMobile : new String[] { "+44 7911 123456", "06 1234567" }) {
         try {
            Util.validateItalianNumber(notItalianMobile);
            fail(notItalianMobile);
         } catch (RalbezoException e) {
            assertEquals(app().getString(R.string.err_recipient_not_italian), e.toString());
         }
      }
   }
}
