package com.ralbezo;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.mainScreen;
import static com.ralbezo.host.RobolectricHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.activities.ConversationActivity;
import com.ralbezo.activities.SendMessageActivity;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The conversation list's search, and deleting a thread or a draft from its context menu. The
 * list is reloaded from the database after a change, whose conversations query starts with the
 * hidden id column: the reload keeps only the new-message entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

   @Rule
   public final Install install = new Install();

   @Before
   public void setUp() {
      PreferenceStore.putInt(app(), "un", 1);
   }

   static Conversation conversation(long dbId, String sender, int messages, int draft) {
      Conversation c = new Conversation();
      c.dbId = dbId;
      c.lastMessagePersSender = sender;
      c.lastMessageText = "Hi from " + sender;
      c.messagesCount = messages;
      c.hasDraft = draft;
      c.hasRalbezoMessages = true;
      return c;
   }

   static List<String> shown(RalbezoActivity screen) {
      ListAdapter rows = ((ListView) screen.findViewById(R.id.conversationsList)).getAdapter();
      List<String> names = new ArrayList<String>();
      for (int i = 0; i < rows.getCount(); i++) {
         names.add(((Conversation) rows.getItem(i)).getDisplayName(screen));
      }
      return names;
   }

   private ListView menu;

   /** Long-presses the row, as the user does, and reads the context menu that opens. */
   private List<String> contextMenu(RalbezoActivity screen, int row) {
      ListView list = screen.findViewById(R.id.conversationsList);
      list.showContextMenuForChild(list.getChildAt(row));
      menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
      shadowOf(Looper.getMainLooper()).idle();
      return titles();
   }

   private List<String> titles() {
      List<String> titles = new ArrayList<String>();
      for (int i = 0; i < menu.getCount(); i++) {
         titles.add(menu.getAdapter().getItem(i).toString());
      }
      return titles;
   }

   private void choose(int titleId) {
      menu.performItemClick(null, titles().indexOf(app().getString(titleId)), 0);
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void searchFiltersByNameAndOpeningAResultClosesIt() throws Exception {
      RalbezoActivity screen = mainScreen(conversation(1, "Anna", 3, 0), conversation(2, "Bob", 2, 1));
      EditText searchBox = screen.findViewById(R.id.searchBox);
      List<String> all = shown(screen);
      screen.findViewById(R.id.action_bar_search).performClick();
      assertEquals(View.VISIBLE, screen.findViewById(R.id.searchPanel).getVisibility());
      searchBox.setText("BO");
      await("the filter", () -> shown(screen).equals(Arrays.asList("New message", "Bob")));
      searchBox.setText("zz");
      await("the filter", () -> shown(screen).equals(Arrays.asList("New message")));
      screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      await("the whole list", () -> shown(screen).equals(all));
      assertEquals(View.GONE, screen.findViewById(R.id.searchPanel).getVisibility());
      assertFalse(screen.isFinishing());

      screen.findViewById(R.id.action_bar_search).performClick();
      searchBox.setText("ann");
      await("the filter", () -> shown(screen).equals(Arrays.asList("New message", "Anna")));
      ((ListView) screen.findViewById(R.id.conversationsList)).performItemClick(null, 1, 1);
      IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
      assertEquals(ConversationActivity.class.getName(), open.intent.getComponent().getClassName());
      assertEquals(8, open.requestCode);
      assertEquals("Anna", open.intent.getStringExtra("conversationContact"));
      assertEquals(View.GONE, screen.findViewById(R.id.searchPanel).getVisibility());
      await("the whole list", () -> shown(screen).equals(all));
      ((ListView) screen.findViewById(R.id.conversationsList)).performItemClick(null, 0, 0);
      IntentForResult compose = shadowOf(screen).getNextStartedActivityForResult();
      assertEquals(SendMessageActivity.class.getName(), compose.intent.getComponent().getClassName());
      assertEquals(8, compose.requestCode);
   }

   @Test
   public void aDraftIsDeletedAtOnceAThreadAfterConfirmationUntilTheHiddenIdColumn() throws Exception {
      RalbezoDatabase db = RalbezoDatabase.getInstance(app());
      Conversation bob = conversation(2, "Bob", 2, 1);
      bob.recipientPhone = 393331234567L;
      bob.ralbezoMessageStillToRead = 1;
      db.insertConversation(bob);
      RalbezoActivity screen = mainScreen(conversation(1, "Anna", 3, 0), bob);
      assertEquals(Arrays.asList(screen.getString(R.string.view_thread), screen.getString(R.string.delete_thread)), contextMenu(screen, 1));
      choose(R.string.delete_thread);
      assertEquals(screen.getString(R.string.delete_thread_conf), dialogText(screen));
      press(screen, DialogInterface.BUTTON_NEGATIVE);
      assertEquals(Arrays.asList(screen.getString(R.string.view_thread), screen.getString(R.string.delete_thread),
            screen.getString(R.string.delete_draft)), contextMenu(screen, 2));
      choose(R.string.delete_draft);
      assertEquals(0, db.countUnreadMessages());
      await("the reload", () -> shown(screen).equals(Arrays.asList("New message")));

      RalbezoActivity again = mainScreen(conversation(1, "Anna", 3, 0));
      contextMenu(again, 1);
      choose(R.string.delete_thread);
      SQLiteException stop = assertThrows(SQLiteException.class, () -> press(again, DialogInterface.BUTTON_POSITIVE));
      assertTrue(stop.getMessage(), stop.getMessage().contains("SELECT , "));
   }
}
