package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.addressBook;
import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.model.Contact;
import com.ralbezo.model.NameNumber;
import com.ralbezo.util.ContactsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The address book, with the contacts that the start loads into RalbezoActivity. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookActivityTest {

   @Before
   public void contacts() {
      Vector<Contact> contacts = new Vector<Contact>();
      contacts.add(contact("Anna", "3331111111", true));
      contacts.add(contact("Bob", "3332222222", false));
      contacts.add(contact("Carl", "3334444444", false));
      contacts.add(contact("Joanna", "3333333333", true));
      RalbezoActivity.setContacts(contacts);
   }

   private static Contact contact(String name, String phone, boolean isRalbezo) {
      Contact c = new Contact(phone);
      c.name = name;
      c.isRalbezo = isRalbezo;
      return c;
   }

   private static AddressBookActivity open(Intent intent, int listId, int expected) throws InterruptedException {
      AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, intent).setup().get();
      ListView list = book.findViewById(listId);
      await("the contacts", () -> list.getAdapter().getCount() >= expected);
      return book;
   }

   private static Intent intent() {
      return new Intent(app(), AddressBookActivity.class);
   }

   private static View row(Activity book, int listId, int position) {
      ListView list = book.findViewById(listId);
      return list.getAdapter().getView(position, null, list);
   }

   private static List<String> names(Activity book, int listId) {
      ListAdapter adapter = ((ListView) book.findViewById(listId)).getAdapter();
      List<String> names = new ArrayList<String>();
      for (int i = 0; i < adapter.getCount(); i++) {
         names.add(((Contact) adapter.getItem(i)).name);
      }
      return names;
   }

   private static void click(Activity book, int listId, int position) {
      ListView list = book.findViewById(listId);
      list.performItemClick(row(book, listId, position), position, position);
   }

   private static String title(Activity book) {
      return ((TextView) book.findViewById(R.id.title)).getText().toString();
   }

   @Test
   public void picksRecipientsForTheComposerAndReturnsThem() throws Exception {
      Vector<NameNumber> typed = new Vector<NameNumber>();
      typed.add(new NameNumber("", "393331111111"));
      AddressBookActivity book = open(intent().putExtra("screen_type", 2).putExtra("contactAlreadySelected", typed),
            R.id.contactsListView, 4);
      assertTrue(((CheckBox) row(book, R.id.contactsListView, 0).findViewById(R.id.contactSelect)).isChecked());

      click(book, R.id.contactsListView, 1);
      book.findViewById(R.id.action_bar_compose).performClick();

      assertTrue(book.isFinishing());
      assertEquals(1, shadowOf(book).getResultCode());
      List<?> picked = (List<?>) shadowOf(book).getResultIntent().getSerializableExtra("contactsArray");
      assertEquals("[Anna 393331111111, Bob 393332222222]", picked.toString());
   }

   @Test
   public void picksFriendsToInviteAndFillsTheInviteScreen() throws Exception {
      InviteFriendViaSms invite = Robolectric.buildActivity(InviteFriendViaSms.class).setup().get();
      EditText recipients = invite.findViewById(R.id.destNumbers);
      recipients.setText("3332222222");
      invite.findViewById(R.id.openContactsButton).performClick();
      IntentForResult pick = shadowOf(invite).getNextStartedActivityForResult();
      AddressBookActivity book = open(pick.intent, R.id.contactsListView, 2);
      assertEquals(Arrays.asList("Bob", "Carl"), names(book, R.id.contactsListView));
      assertTrue(((CheckBox) row(book, R.id.contactsListView, 0).findViewById(R.id.contactSelect)).isChecked());

      click(book, R.id.contactsListView, 1);
      book.findViewById(R.id.action_bar_compose).performClick();
      shadowOf(invite).receiveResult(pick.intent, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
      assertEquals("Bob <00393332222222>, Carl <00393334444444>, ", recipients.getText().toString());
   }

   /** The start loads the phone's address book (LoadIconsRunnable); the hidden id column of sk_contacts stops it. */
   @Test
   public void thePhonesContactsAreReadUntilTheHiddenIdColumnOfTheContactsTable() {
      RalbezoActivity.setContacts(null);
      addressBook(new String[] { "1", "Anna", "Rossi", "+39 333 1234567" });
      SQLiteException stop = assertThrows(SQLiteException.class, () -> ContactsHelper.getSortedContacts(app(), false));
      assertTrue(stop.getMessage(), stop.getMessage().contains("SELECT , phone") && stop.getMessage().contains("FROM sk_contacts"));
      RalbezoActivity.populateContacts();
      assertNull(RalbezoActivity.getContacts());
   }

   @Test
   public void tabsSplitContactsAndComposeOrInviteWithTheSelection() throws Exception {
      AddressBookActivity book = open(intent(), R.id.allContactsList, 4);
      TabHost tabs = book.findViewById(R.id.tabHost);
      assertEquals(3, tabs.getTabWidget().getTabCount());
      assertEquals(View.VISIBLE, book.findViewById(R.id.tabviewOnlyRalbezoContacts).getVisibility());
      assertEquals(View.GONE, book.findViewById(R.id.tabviewAllContacts).getVisibility());
      assertEquals(Arrays.asList("Anna", "Joanna"), names(book, R.id.onlyRalbezoContactsList));
      assertEquals(Arrays.asList("Bob", "Carl"), names(book, R.id.notInRalbezoContactsList));
      assertEquals(book.getString(R.string.ralbezo_friends), title(book));

      click(book, R.id.onlyRalbezoContactsList, 1);
      assertTrue(((Contact) ((ListView) book.findViewById(R.id.allContactsList)).getAdapter().getItem(3)).isSelected);
      tabs.setCurrentTabByTag("not_in_ralbezo");
      assertEquals(View.GONE, book.findViewById(R.id.tabviewOnlyRalbezoContacts).getVisibility());
      assertEquals(View.VISIBLE, book.findViewById(R.id.tabviewNotRalbezoContacts).getVisibility());
      assertEquals(book.getString(R.string.invite_friends), title(book));
      click(book, R.id.notInRalbezoContactsList, 0);
      book.findViewById(R.id.action_bar_compose).performClick();
      Intent invite = shadowOf(book).getNextStartedActivity();
      assertEquals(InviteFriendViaSms.class.getName(), invite.getComponent().getClassName());
      assertEquals("[Joanna 393333333333, Bob 393332222222]", invite.getSerializableExtra("contactsArray").toString());

      AddressBookActivity single = open(intent(), R.id.allContactsList, 4);
      ((ListView) single.findViewById(R.id.allContactsList)).getOnItemLongClickListener()
            .onItemLongClick((ListView) single.findViewById(R.id.allContactsList), row(single, R.id.allContactsList, 1), 1, 1);
      Intent compose = shadowOf(single).getNextStartedActivity();
      assertEquals(SendMessageActivity.class.getName(), compose.getComponent().getClassName());
      assertEquals("[Bob 393332222222]", compose.getSerializableExtra("contactsArray").toString());
   }

   @Test
   public void searchFiltersByPartOfTheNameAndBackRestoresTheList() throws Exception {
      AddressBookActivity book = open(intent(), R.id.allContactsList, 4);
      book.findViewById(R.id.action_bar_search).performClick();
      assertEquals(View.VISIBLE, book.findViewById(R.id.searchPanelRalbezo).getVisibility());
      ((EditText) book.findViewById(R.id.searchBoxAll)).setText("ANN");
      await("the filter", () -> names(book, R.id.allContactsList).size() == 2);
      assertEquals(Arrays.asList("Anna", "Joanna"), names(book, R.id.allContactsList));

      book.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      await("the whole list", () -> names(book, R.id.allContactsList).size() == 4);
      assertEquals(View.GONE, book.findViewById(R.id.searchPanelAll).getVisibility());
      assertEquals(Arrays.asList("Anna", "Bob", "Carl", "Joanna"), names(book, R.id.allContactsList));
      assertTrue(!book.isFinishing());
   }
}
