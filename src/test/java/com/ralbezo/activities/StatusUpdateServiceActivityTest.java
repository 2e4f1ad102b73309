package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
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

/**
 * With no services chosen yet ("sp" 0) the screen opens and asks for a selection; every
 * read of the chosen services selects the hidden id column of status_update_service, so a status
 * can't be sent: the screen stops at that query once a selection is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusUpdateServiceActivityTest {

   @Rule
   public final Install install = new Install();

   private static StatusUpdateServiceActivity open(String draft) {
      PreferenceStore.putInt(app(), "sp", 0);
      PreferenceStore.putString(app(), "dm", draft);
      return Robolectric.buildActivity(StatusUpdateServiceActivity.class, new Intent(app(), StatusUpdateServiceActivity.class))
            .setup().get();
   }

   @Test
   public void asksForServicesKeepsTheDraftAndStopsAtTheHiddenIdColumnOnceChosen() {
      StatusUpdateServiceActivity screen = open("Out for lunch");
      IntentForResult select = shadowOf(screen).getNextStartedActivityForResult();
      assertEquals(StatusUpdateServicesSelectActivity.class.getName(), select.intent.getComponent().getClassName());
      assertEquals(1, select.requestCode);
      EditText text = screen.findViewById(R.id.messageText);
      assertEquals("Out for lunch", text.getText().toString());
      assertEquals("", PreferenceStore.getString(app(), "dm", "none"));

      text.setText("Back at two");
      screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertEquals("Back at two", PreferenceStore.getString(app(), "dm", ""));

      try {
         shadowOf(screen).receiveResult(select.intent, 1, null);
         fail("the chosen services were read");
      } catch (SQLiteException e) {
         assertTrue(e.getMessage(), e.getMessage().contains("SELECT , "));
      }
   }

   @Test
   public void anEmptyStatusIsRefusedAndLeavingTheSelectionClosesTheScreen() {
      StatusUpdateServiceActivity screen = open("");
      IntentForResult select = shadowOf(screen).getNextStartedActivityForResult();
      click(screen, R.id.sendMessageButton);
      assertEquals(screen.getString(R.string.err_sms_text_empty), dialogText(screen));

      shadowOf(screen).receiveResult(select.intent, 2, null);
      assertTrue(screen.isFinishing());
   }
}
