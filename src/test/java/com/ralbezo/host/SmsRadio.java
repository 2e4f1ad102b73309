package com.ralbezo.host;

import android.app.Activity;
import android.app.PendingIntent;
import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The phone's SMS radio, a plain stand-in on Robolectric's ShadowSmsManager, which records what is
 * sent. Robolectric registers no SMS service, so SmsManager.divideMessage would refuse every text.
 * Here it splits plain text as the phone does: up to 160 characters go in one part, a longer text
 * goes in parts of 153. A multipart send is recorded, and the radio delivers each part's sent
 * PendingIntent with its result code: Activity.RESULT_OK, unless a test sets another with
 * {@link #setSentResult} (FreshProcess puts RESULT_OK back before each test).
 */
@Implements(SmsManager.class)
public class SmsRadio extends ShadowSmsManager {

   private static int sentResult = Activity.RESULT_OK;

   /** The result code of the next sends, e.g. SmsManager.RESULT_ERROR_NO_SERVICE. */
   public static void setSentResult(int resultCode) {
      sentResult = resultCode;
   }

   @Implementation
   protected ArrayList<String> divideMessage(String text) {
      int size = text.length() <= 160 ? 160 : 153;
      ArrayList<String> parts = new ArrayList<String>();
      int start = 0;
      do {
         parts.add(text.substring(start, Math.min(text.length(), start + size)));
         start += size;
      } while (start < text.length());
      return parts;
   }

   @Override
   @Implementation
   protected void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
         ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
      super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
      if (sentIntents == null) {
         return;
      }
      for (PendingIntent sent : sentIntents) {
         try {
            sent.send(sentResult);
         } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
         }
      }
   }
}
