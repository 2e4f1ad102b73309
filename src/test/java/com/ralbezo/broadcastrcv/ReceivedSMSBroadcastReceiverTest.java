package com.ralbezo.broadcastrcv;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.widget.ListView;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.contacts.messages.RalbezoMessage;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;

import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The download results that services/RalbezoSMSReceiver broadcasts reach the main screen: an error
 * through putInt, a count through setFlag, each for the download's type; a download with messages
 * stores them and posts the new-message notification as far as the hidden strings allow.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedSMSBroadcastReceiverTest {

   @Rule
   public final Install install = new Install();

   @Before
   public void setUp() {
      PreferenceStore.putInt(app(), "un", 1);
   }

   /** Sends the result as RalbezoSMSReceiver's broadcastResult and broadcastError build it. */
   private static void complete(int type, int result, Intent extras) {
      app().sendBroadcast(extras.setAction("com.ralbezo.receiveSMSCompleted").putExtra("receiveSMSType", type).putExtra("receiveSMSResult", result));
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void errorsGoToPutIntAndCountsToSetFlag() throws Exception {
      Conversation anna = new Conversation();
      anna.dbId = 1;
      anna.lastMessagePersSender = "Anna";
      RalbezoActivity screen = mainScreen(anna);
      ListView list = screen.findViewById(R.id.conversationsList);

      complete(0, 2, new Intent().putExtra("receiveSMSErrorMessage", "Gateway down"));
      assertEquals("Gateway down", dialogText(screen));
      complete(0, 0, new Intent().putExtra("receiveSMSNumberOfMessage", 0));
      assertEquals(screen.getString(R.string.ralbezo_in_no_msg), dialogText(screen));
      assertEquals(2, list.getCount());

      RalbezoMessage message = new RalbezoMessage();
      message.phoneNumber = "393331234567";
      message.text = "Hello";
      Vector<RalbezoMessage> received = new Vector<RalbezoMessage>();
      received.add(message);
      complete(0, 1, new Intent().putExtra("receiveSMSNumberOfMessage", 1).putExtra("receiveSMSreceivedSMS", received).putExtra("lastRcvdMsgId", "77"));
      assertEquals("a message that could not be stored is downloaded again", 0L, PreferenceStore.getLong(app(), "lm", 0L));
      assertEquals("the message insert stops at the hidden column", 0, RalbezoDatabase.getInstance(app()).countUnreadMessages());
      NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
      assertEquals(0, shadowOf(notifications).size());
      List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag(ReceivedSMSBroadcastReceiver.class.getCanonicalName());
      Throwable stop = logged.get(logged.size() - 1).throwable;
      assertTrue("the new-message notification stops at the hidden id column: " + stop,
            stop instanceof SQLiteException && stop.getMessage().contains("SELECT , "));
      await("the reload", () -> list.getCount() == 1);

      PreferenceStore.putBoolean(app(), "cc", false);
      RalbezoActivity startup = mainScreen();
      assertFalse(startup.findViewById(R.id.action_bar_download).isEnabled());
      assertTrue("the start-up download stops at the hidden id column", install.awaitBackgroundFailure() instanceof SQLiteException);
      complete(3, 2, new Intent().putExtra("receiveSMSErrorMessage", "Gateway down"));
      assertTrue(startup.findViewById(R.id.action_bar_download).isEnabled());
      assertNull("a start-up download's error shows no dialog", shadowOf(startup).getLastShownDialogId());
   }
}
