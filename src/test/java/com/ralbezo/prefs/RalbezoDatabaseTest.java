package com.ralbezo.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralbezo.model.SenderNumber;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The verified sender numbers behind the default senders: a reload of the list drops the defaults,
 * which is why RalbezoSenderConfiguration writes them back on leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class RalbezoDatabaseTest {

   private static SenderNumber number(String n, boolean validForRalbezo) {
      SenderNumber number = new SenderNumber();
      number.setNumber(n);
      number.setValidForRalbezo(validForRalbezo);
      return number;
   }

   @Test
   public void defaultSendersAreKeptPerKindUntilTheNumbersAreReloaded() {
      RalbezoDatabase db = RalbezoDatabase.getInstance(RuntimeEnvironment.getApplication());
      db.open();
      Vector<SenderNumber> numbers = new Vector<SenderNumber>();
      numbers.add(number("393331234567", true));
      numbers.add(number("393337654321", false));
      db.insertVerifiedNumbers(numbers);
      db.setDefaultSmsClassic(393337654321L);
      db.setDefaultSmsRalbezo(393331234567L);
      assertEquals(393337654321L, db.getDefaultSmsClassicNumber());
      assertEquals(393331234567L, db.getDefaultSmsRalbezoNumber());
      assertArrayEquals(new String[] { "393331234567" }, db.getValidRalbezoNumbers());
      assertEquals(2, db.getAllVerifiedNumbers().length);

      db.deleteVerifiedNumbers();
      db.insertVerifiedNumbers(numbers);
      assertEquals(-1, db.getDefaultSmsClassicNumber());
      assertEquals(-1, db.getDefaultSmsRalbezoNumber());
   }
}
