package com.ralbezo;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.database;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.front;
import static com.ralbezo.host.RobolectricHost.mainScreen;
import static com.ralbezo.host.RobolectricHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import com.ralbezo.activities.SendMessageActivity;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.model.CreditStatus;
import com.ralbezo.model.MessageTemplate;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.GatewayStandIn;

/** The prompts that follow a sent message once its confirmation is closed. */
@RunWith(RobolectricTestRunner.class)
public class AfterSendPromptsTest {

   @Rule
   public final Install install = new Install();

   private RalbezoActivity screen;

   @Before
   public void setUp() {
      PreferenceStore.putInt(app(), "un", 1);
      screen = mainScreen();
   }

   /** Writes a message from the menu; the composer ends as SendMessageActivity.finishWithResult ends it. */
   private String send(Intent result) {
      shadowOf(screen).clickMenuItem(1);
      IntentForResult compose = shadowOf(screen).getNextStartedActivityForResult();
      assertEquals(SendMessageActivity.class.getName(), compose.intent.getComponent().getClassName());
      shadowOf(screen).receiveResult(compose.intent, 2, result.putExtra("sentText", "Sent to Anna"));
      String confirmation = dialogText(screen);
      front(screen).cancel();
      shadowOf(Looper.getMainLooper()).idle();
      screen.removeDialog(5);
      return confirmation;
   }

   private int shownDialog() {
      return shadowOf(screen).getLastShownDialogId();
   }

   @Test
   public void pendingDownloadsAndAnUpdateFollowTheConfirmation() throws Exception {
      assertEquals("Sent to Anna", send(new Intent().putExtra("download_or_pendig_msgs", 1)));
      assertEquals(11, shownDialog());
      assertEquals(screen.getString(R.string.one_new_message), dialogText(screen));
      SQLiteException stop = assertThrows(SQLiteException.class, () -> press(screen, DialogInterface.BUTTON_POSITIVE));
      assertTrue(stop.getMessage(), stop.getMessage().contains("SELECT , "));

      send(new Intent().putExtra("download_or_pendig_msgs", 17));
      assertEquals(13, shownDialog());
      assertEquals(screen.getString(R.string.messages_pending_download_question, 17), dialogText(screen));
      press(screen, DialogInterface.BUTTON_NEGATIVE);
      assertNull(dialogText(screen));

      send(new Intent().putExtra("flagUValue", 3));
      assertEquals(4, shownDialog());
      assertEquals(screen.getString(R.string.new_version_mandatory_update), dialogText(screen));
      assertTrue(PreferenceStore.getBoolean(app(), "su", false));
   }

   @Test
   public void creditWarningThenInviteThenRating() throws Exception {
      GatewayStandIn gw = install.gateway("r=20");
      CreditStatus credit = new CreditStatus();
      credit.setCreditCount(3);
      credit.setPrepaid(true);
      credit.setCreditLabel("SMS");
      MessageTemplate invite = new MessageTemplate(1, screen.getString(R.string.viral_popup_type_1));
      invite.setDefaultText("393331234567");
      send(new Intent().putExtra("creditRunningOutPopup", credit).putExtra("viralPopup", invite));
      assertEquals(screen.getString(R.string.credit_running_out_1, 3, "SMS"), dialogText(screen));
      press(screen, DialogInterface.BUTTON_POSITIVE);
      assertEquals(9, shownDialog());
      press(screen, DialogInterface.BUTTON_POSITIVE);
      await("the invitation", () -> screen.getString(R.string.invite_sent).equals(dialogText(screen)));
      assertTrue(gw.requests.get(0), gw.requests.get(0).endsWith("=393331234567"));

      SQLiteDatabase messages = database();
      messages.execSQL("INSERT INTO messages (text, message_phone_number) VALUES ('hi', 39555000555), ('hi', 393331234567)");
      send(new Intent());
      assertEquals("one message besides the rating number's is not enough", 5, shownDialog());
      messages.execSQL("INSERT INTO messages (text, message_phone_number) VALUES ('hello', 393331234567)");
      send(new Intent());
      assertEquals(screen.getString(R.string.rating_label), dialogText(screen));
      press(screen, DialogInterface.BUTTON_POSITIVE);
      assertEquals("market://details?id=com.example.messenger", shadowOf(screen).getNextStartedActivity().getDataString());
      assertEquals(1, PreferenceStore.getInt(app(), "rp", 0));
   }
}
