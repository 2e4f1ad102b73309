package com.ralbezo.broadcastrcv;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ralbezo.R;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conversation screens' updates reach the list: 0 deleted, 1 changed, 2 opened (read, notification updated). */
@RunWith(RobolectricTestRunner.class)
public class ConversationEventReceiverTest {

   @Rule
   public final Install install = new Install();

   @Before
   public void setUp() {
      PreferenceStore.putInt(app(), "un", 1);
   }

   private static Conversation conversation(long dbId, String sender, String text) {
      Conversation c = new Conversation();
      c.dbId = dbId;
      c.lastMessagePersSender = sender;
      c.lastMessageText = text;
      return c;
   }

   private static void update(int action, Conversation conversation) {
      app().sendBroadcast(new Intent("com.ralbezo.CONVERSATION_UPDATE").putExtra("conversation", conversation).putExtra("conversationUpdateAction", action));
      shadowOf(Looper.getMainLooper()).idle();
   }

   private static String text(ListView list, int row) {
      return ((Conversation) list.getAdapter().getItem(row)).lastMessageText;
   }

   @Test
   public void deletedChangedAndOpenedConversations() throws Exception {
      RalbezoDatabase db = RalbezoDatabase.getInstance(app());
      Conversation stored = conversation(-1, "Anna", "Hi");
      stored.recipientPhone = 393331234567L;
      stored.ralbezoMessageStillToRead = 1;
      long annaId = db.insertConversation(stored);
      ListView list = mainScreen(conversation(annaId, "Anna", "Hi"), conversation(annaId + 1, "Bob", "Yo")).findViewById(R.id.conversationsList);

      update(0, conversation(annaId + 1, "Bob", "Yo"));
      assertEquals(2, list.getCount());
      update(1, conversation(annaId, "Anna", "Changed"));
      assertEquals(2, list.getCount());
      assertEquals("Changed", text(list, 1));
      update(1, conversation(annaId + 5, "Carl", "New"));
      await("the reload", () -> list.getCount() == 1);

      NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
      notifications.notify(3, new Notification());
      stored.dbId = annaId;
      update(2, stored);
      await("the notification update", () -> shadowOf(notifications).getNotification(3) == null);
      assertEquals(0, db.countUnreadMessages());
   }
}
