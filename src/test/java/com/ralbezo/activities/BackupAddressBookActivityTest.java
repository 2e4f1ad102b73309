package com.ralbezo.activities;

import static com.ralbezo.activities.RalbezoPreferencesActivityTest.app;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.await;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.click;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.dialogText;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.freshPreferences;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.gateway;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.openHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.GatewayStandIn;

/** Job 36: address-book backup from the settings hub, with one contact in the phone's address book. */
@RunWith(RobolectricTestRunner.class)
public class BackupAddressBookActivityTest {

   /** The phone's address book: Anna Rossi, +39 333 1234567, or nobody. */
   public static class AddressBook extends ContentProvider {
      static boolean empty;

      @Override
      public boolean onCreate() {
         return true;
      }

      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
         String table = uri.getLastPathSegment();
         MatrixCursor rows = table.equals("contacts")
               ? new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME })
               : new MatrixCursor(projection);
         if (!empty) {
            rows.addRow(table.equals("contacts") ? new Object[] { "1", "Anna Rossi" }
                  : table.equals("phones") ? new Object[] { "+39 333 1234567" } : new Object[] { "Anna", "Rossi" });
         }
         return rows;
      }

      @Override
      public String getType(Uri uri) {
         return null;
      }

      @Override
      public Uri insert(Uri uri, ContentValues values) {
         return null;
      }

      @Override
      public int delete(Uri uri, String selection, String[] args) {
         return 0;
      }

      @Override
      public int update(Uri uri, ContentValues values, String selection, String[] args) {
         return 0;
      }
   }

   private GatewayStandIn gw;
   private ActivityController<RalbezoPreferencesActivity> hub;

   @Before
   public void setUp() throws Exception {
      freshPreferences();
      AddressBook.empty = false;
      Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
   }

   @After
   public void tearDown() throws Exception {
      if (hub != null) {
         hub.pause().stop().destroy();
      }
      if (gw != null) {
         gw.stop();
      }
      freshPreferences();
   }

   private static BackupAddressBookActivity open() {
      return Robolectric.buildActivity(BackupAddressBookActivity.class, new Intent(app(), BackupAddressBookActivity.class)).setup().get();
   }

   private static String firstRow(BackupAddressBookActivity screen) {
      ListView list = screen.findViewById(R.id.contactsRalbezoList);
      return list.getAdapter() == null ? null : (String) list.getAdapter().getItem(0);
   }

   @Test
   public void uploadListsTheContactsThatUseTheService() throws Exception {
      gw = gateway("r=20&s_=1&o_=2");
      hub = openHub();
      click(hub.get(), "backup_ab");
      assertEquals(hub.get().getString(R.string.backup_ab_warning), dialogText());
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      Intent backup = shadowOf(hub.get()).getNextStartedActivity();
      BackupAddressBookActivity screen = Robolectric.buildActivity(BackupAddressBookActivity.class, backup).setup().get();
      await(() -> "Anna Rossi".equals(firstRow(screen)));
      assertTrue(gw.requests.stream().anyMatch(request -> request.contains("393331234567")));
      assertEquals(100, PreferenceStore.getInt(app(), "as", 0));
      assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(sent -> "com.ralbezo.BACKUP_AB_EXECUTED".equals(sent.getAction())));
   }

   @Test
   public void emptyBooksUnusedContactsAndBadRepliesEachHaveTheirAnswer() throws Exception {
      AddressBook.empty = true;
      BackupAddressBookActivity nothing = open();
      await(() -> nothing.getString(R.string.backup_ab_nothing_todo).equals(dialogText()));
      assertEquals(100, PreferenceStore.getInt(app(), "as", 0));

      AddressBook.empty = false;
      gw = gateway("r=20&s_=0&o_=2");
      BackupAddressBookActivity nobody = open();
      await(() -> nobody.getString(R.string.backup_ab_anyone_use_ralbezo).equals(firstRow(nobody)));

      gw.reply = "r=20&s_=1&s_=0&o_=2";
      BackupAddressBookActivity mismatch = open();
      await(() -> mismatch.getString(R.string.response_ko_communication_problem).equals(dialogText()));

      gw.reply = "r=12";
      BackupAddressBookActivity refused = open();
      await(() -> refused.getString(R.string.response_ko_authorizations).equals(dialogText()));
   }
}
