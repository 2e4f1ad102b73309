package com.ralbezo.activities;

import static com.ralbezo.activities.WizardSteps.app;
import static com.ralbezo.activities.WizardSteps.awaitAccountReply;
import static com.ralbezo.activities.WizardSteps.click;
import static com.ralbezo.activities.WizardSteps.mainAt;
import static com.ralbezo.activities.WizardSteps.next;
import static com.ralbezo.activities.WizardSteps.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** Job 11: the first address-book upload at stage 5, then the end of the setup. */
@RunWith(RobolectricTestRunner.class)
public class BackupAddressBookWizardTest {

   @Rule
   public final WizardSteps.Install install = new WizardSteps.Install();

   /** The phone's contacts provider, which Robolectric lacks: one contact per row (id, given, family, number). */
   public static class Contacts extends ContentProvider {
      static String[][] people = {};

      @Override
      public boolean onCreate() {
         return true;
      }

      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
         MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] { "_id", "display_name" });
         for (String[] p : people) {
            if (uri.getPath().equals("/contacts")) {
               cursor.addRow(new Object[] { p[0], p[1] + " " + p[2] });
            } else if (uri.getPath().equals("/data") && args[0].equals(p[0])) {
               cursor.addRow(new Object[] { p[1], p[2] });
            } else if (uri.getPath().equals("/data/phones") && selection.endsWith(" " + p[0])) {
               cursor.addRow(new Object[] { p[3] });
            }
         }
         return cursor;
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

   private static BackupAddressBookWizard wizard(RalbezoActivity main, String[][] people) throws Exception {
      Contacts.people = people;
      Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
      BackupAddressBookWizard wizard = next(main, BackupAddressBookWizard.class, 6);
      click(wizard, R.id.buttonBackupABYes);
      return wizard;
   }

   @Test
   public void theContactsAreUploadedAndTheSetupGoesOnToTheShortcut() throws Exception {
      GatewayStandIn gateway = install.gateway("r=20&s_=1&s_=0");
      RalbezoActivity main = mainAt(5);
      BackupAddressBookWizard wizard = wizard(main, new String[][] { { "1", "Anna", "Rossi", "+447700900111" },
            { "2", "Bruno", "Bianchi", "+447700900222" } });
      returnResult(wizard, main);

      assertEquals(100, shadowOf(wizard).getResultCode());
      assertTrue(gateway.requests.get(0), gateway.requests.get(0).endsWith("=447700900111&[1][]=447700900222"));
      assertEquals(100, PreferenceStore.getInt(app(), "as", 0));
      assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.ralbezo.BACKUP_AB_EXECUTED".equals(i.getAction())));
      next(main, ShortcutActivity.class, 19);
      awaitAccountReply(main);
   }

   @Test
   public void aServerErrorStillEndsTheUploadAndAnEmptyAddressBookEndsTheSetupWithout() throws Exception {
      install.gateway("r=12");
      RalbezoActivity main = mainAt(5);
      BackupAddressBookWizard wizard = wizard(main, new String[][] { { "1", "Anna", "Rossi", "+447700900111" } });
      returnResult(wizard, main);
      assertEquals(100, shadowOf(wizard).getResultCode());
      next(main, ShortcutActivity.class, 19);
      awaitAccountReply(main);

      main = mainAt(5);
      wizard = wizard(main, new String[0][]);
      returnResult(wizard, main);
      assertEquals(1000, shadowOf(wizard).getResultCode());
      assertEquals(100, PreferenceStore.getInt(app(), "as", 0));
      assertNull(shadowOf(main).peekNextStartedActivityForResult());
   }
}
