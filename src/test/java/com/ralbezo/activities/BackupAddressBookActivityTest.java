package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.addressBook;
import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.fence;
import static com.ralbezo.host.RobolectricHost.openHub;
import static com.ralbezo.host.RobolectricHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.net.RequestSender;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** Address-book backup from the settings hub, with one contact in the phone's address book. */
@RunWith(RobolectricTestRunner.class)
public class BackupAddressBookActivityTest {

   @Rule
   public final Install install = new Install();

   private static final String[] ANNA = { "1", "Anna", "Rossi", "+39 333 1234567" };

   private static BackupAddressBookActivity open() {
      return Robolectric.buildActivity(BackupAddressBookActivity.class, new Intent(app(), BackupAddressBookActivity.class)).setup().get();
   }

   private static String firstRow(BackupAddressBookActivity screen) {
      ListView list = screen.findViewById(R.id.contactsRalbezoList);
      return list.getAdapter() == null ? null : (String) list.getAdapter().getItem(0);
   }

   @Test
   public void uploadListsTheContactsThatUseTheService() throws Exception {
      addressBook(ANNA);
      GatewayStandIn gw = install.gateway("r=20&s_=1&o_=2");
      RalbezoPreferencesActivity hub = openHub();
      click(hub, "backup_ab");
      assertEquals(hub.getString(R.string.backup_ab_warning), dialogText(hub));
      press(hub, DialogInterface.BUTTON_POSITIVE);
      Intent backup = shadowOf(hub).getNextStartedActivity();
      BackupAddressBookActivity screen = Robolectric.buildActivity(BackupAddressBookActivity.class, backup).setup().get();
      await(() -> "Anna Rossi".equals(firstRow(screen)));
      assertTrue(gw.requests.stream().anyMatch(request -> request.contains("393331234567")));
      assertEquals(100, PreferenceStore.getInt(app(), "as", 0));
      assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(sent -> "com.ralbezo.BACKUP_AB_EXECUTED".equals(sent.getAction())));
   }

   @Test
   public void emptyBooksUnusedContactsAndBadRepliesEachHaveTheirAnswer() throws Exception {
      addressBook();
      BackupAddressBookActivity nothing = open();
      await(() -> nothing.getString(R.string.backup_ab_nothing_todo).equals(dialogText(nothing)));
      assertEquals(100, PreferenceStore.getInt(app(), "as", 0));

      addressBook(ANNA);
      GatewayStandIn gw = install.gateway("r=20&s_=0&o_=2");
      BackupAddressBookActivity nobody = open();
      await(() -> nobody.getString(R.string.backup_ab_anyone_use_ralbezo).equals(firstRow(nobody)));

      gw.reply = "r=20&s_=1&s_=0&o_=2";
      BackupAddressBookActivity mismatch = open();
      await(() -> mismatch.getString(R.string.response_ko_communication_problem).equals(dialogText(mismatch)));
      fence(RequestSender.getInstance());
      assertNull("the error ends the backup before its list", firstRow(mismatch));

      gw.reply = "r=12";
      BackupAddressBookActivity refused = open();
      await(() -> refused.getString(R.string.response_ko_authorizations).equals(dialogText(refused)));
   }
}
