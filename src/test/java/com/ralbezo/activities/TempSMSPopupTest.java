package com.ralbezo.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.ralbezo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ConversationActivity stops on open at the hidden id column (SendMessageActivity's first
 * query), so the popup that it opens outside stage 100 is started here with the extras it gives:
 * the message's sender and text.
 */
@RunWith(RobolectricTestRunner.class)
public class TempSMSPopupTest {

   @Test
   public void showsTheSenderInTheTitleAndTheMessageText() {
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), TempSMSPopup.class)
            .putExtra("contact", "Anna <3331234567>").putExtra("textToShow", "See you at eight");
      TempSMSPopup popup = Robolectric.buildActivity(TempSMSPopup.class, intent).setup().get();
      assertEquals("Anna <3331234567>", ((TextView) popup.findViewById(R.id.title)).getText().toString());
      assertEquals("See you at eight", ((TextView) popup.findViewById(R.id.tempSMSText)).getText().toString());
   }
}
