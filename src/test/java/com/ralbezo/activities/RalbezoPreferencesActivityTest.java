package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.fence;
import static com.ralbezo.host.RobolectricHost.front;
import static com.ralbezo.host.RobolectricHost.openHub;
import static com.ralbezo.host.RobolectricHost.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.services.ServicesUpdater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** The "Other" settings hub and maintenance. */
@RunWith(RobolectricTestRunner.class)
public class RalbezoPreferencesActivityTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void everyItemOpensItsScreen() throws Exception {
      GatewayStandIn gw = install.gateway("r=20&a=5&z=1");
      RalbezoPreferencesActivity screen = openHub();
      await(() -> gw.requests.size() == 1);
      fence(screen.connection);
      assertNull("the credit reply is not taken as one: its command name is hidden", screen.findPreference("actual_credit").getSummary());
      assertEquals(screen.getString(R.string.other), ((TextView) screen.findViewById(R.id.title)).getText().toString());
      String[][] items = { { "notifications", "RingsSettingActivity" }, { "sms_sender", "RalbezoSenderConfiguration" },
            { "message_template", "MessageTemplateActivity" }, { "setup_national_prefix", "NationalPrefixActivity" },
            { "antispam_filter", "AntiSpamActivity" }, { "move_credit", "MoveCreditActivity" }, { "buy_credit", "BrowserActivity" },
            { "connection_type", "ConnectionTypeSettingsActivity" }, { "all_about_ralbezo", "AllAboutRalbezoActivity" },
            { "passcode_lock", "AccessCodeConfigActivity" } };
      for (String[] item : items) {
         click(screen, item[0]);
         Intent next = shadowOf(screen).getNextStartedActivity();
         assertEquals(item[0], "com.ralbezo.activities." + item[1], next.getComponent().getClassName());
      }
   }

   @Test
   public void updateServicesStoresTheServicesAndReportsDone() throws Exception {
      install.gateway("r=20&t_s0=31&t_g0=Status");
      RalbezoPreferencesActivity screen = openHub();
      click(screen, "setup_update_services");
      assertEquals(screen.getString(R.string.update_services_update), dialogText(screen));
      Intent update = shadowOf(screen).getNextStartedService();
      assertEquals(ServicesUpdater.class.getName(), update.getComponent().getClassName());
      Robolectric.buildService(ServicesUpdater.class, update).create().startCommand(0, 1);
      await(() -> screen.getString(R.string.update_services_ok).equals(dialogText(screen)));
      assertArrayEquals(new int[] { 31 }, RalbezoDatabase.getInstance(app()).getStatusUpdateServiceIds());
   }

   @Test
   public void updateResultsAndErrorsReachTheirDialogsAndTheMandatoryUpdateHolds() throws Exception {
      GatewayStandIn gw = install.gateway("r=20&t_s0=31&u=1");
      RalbezoPreferencesActivity screen = openHub();
      Object[][] cases = { { "r=20&t_s0=31&u=1", R.string.new_version_available }, { "r=75", R.string.response_ko_manteinance },
            { "r=20&t_s0=31&u=2", R.string.new_version_available_question }, { "r=20&t_s0=31&u=3", R.string.new_version_mandatory_update } };
      for (Object[] c : cases) {
         gw.reply = (String) c[0];
         click(screen, "setup_update_services");
         Robolectric.buildService(ServicesUpdater.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
         String expected = c[1].equals(R.string.response_ko_manteinance)
               ? screen.getString(R.string.response_ko_manteinance, screen.getString(R.string.url_forum)) : screen.getString((Integer) c[1]);
         await(() -> expected.equals(dialogText(screen)));
      }
      assertTrue(PreferenceStore.getBoolean(app(), "su", false));
      front(screen).cancel();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(25, shadowOf(screen).getResultCode());
      assertTrue(screen.isFinishing());
   }

   @Test
   public void deleteAllThreadsEmptiesTheConversationsThenStopsAtTheHiddenIdColumn() throws Exception {
      RalbezoPreferencesActivity screen = openHub();
      RalbezoDatabase db = RalbezoDatabase.getInstance(app());
      Conversation conversation = new Conversation();
      conversation.recipientPhone = 393331234567L;
      conversation.ralbezoMessageStillToRead = 2;
      db.insertConversation(conversation);
      assertTrue(db.countUnreadMessages() >= 2);
      click(screen, "deleat_all_threads");
      assertEquals(screen.getString(R.string.delete_all_thread_conf), dialogText(screen));
      SQLiteException stop = assertThrows(SQLiteException.class, () -> press(screen, DialogInterface.BUTTON_POSITIVE));
      assertTrue(stop.getMessage(), stop.getMessage().contains("SELECT , "));
      assertEquals(0, db.countUnreadMessages());
   }

   @Test
   public void creditNewVersionAndConnectionTestReachTheGatewayAndWaitAtTheHiddenCommandName() throws Exception {
      GatewayStandIn gw = install.gateway("r=20&t=5%20euro&u=1&v=3200");
      RalbezoPreferencesActivity screen = openHub();
      await(() -> gw.requests.size() == 1);
      click(screen, "actual_credit");
      fence(screen.connection);
      assertEquals(screen.getString(R.string.credit_request_waiting), dialogText(screen));
      click(screen, "check_new_version");
      fence(screen.connection);
      assertEquals(screen.getString(R.string.checking_new_version_availability), dialogText(screen));
      gw.reply = "r=21";
      click(screen, "connection_test");
      fence(screen.connection);
      assertEquals(screen.getString(R.string.setup_connection_test_waiting), dialogText(screen));
      assertEquals(7, gw.requests.size());
   }

   @Test
   public void helpOffersMailAndForum() throws Exception {
      RalbezoPreferencesActivity screen = openHub();
      String[] actions = { Intent.ACTION_SEND, Intent.ACTION_VIEW };
      for (int item = 0; item < 2; item++) {
         click(screen, "help");
         front(screen).getListView().performItemClick(null, item, item);
         shadowOf(Looper.getMainLooper()).idle();
         Intent next = shadowOf(screen).getNextStartedActivity();
         assertEquals(actions[item], next.getAction());
      }
   }

   @Test
   public void displayAndMergeOptionsAreStoredUnderTheKeysTheAppReads() throws Exception {
      RalbezoPreferencesActivity screen = openHub();
      for (String[] option : new String[][] { { "charCounter", "uc" }, { "hide_message_text_in_notifications", "hm" } }) {
         boolean before = ((CheckBoxPreference) screen.findPreference(option[0])).isChecked();
         click(screen, option[0]);
         assertEquals(option[0], !before, PreferenceStore.getBoolean(app(), option[1], before));
      }
      boolean merged = ((CheckBoxPreference) screen.findPreference("nativeSmsManaging")).isChecked();
      click(screen, "nativeSmsManaging");
      assertEquals(merged ? 0 : 1, PreferenceStore.getInt(app(), "ms", -1));
      click(screen, "contacts_sort_order");
      front(screen).getListView().performItemClick(null, 0, 0);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(1, PreferenceStore.getInt(app(), "contacts_sort_order", 2));
      assertEquals(112, shadowOf(screen).getResultCode());
   }
}
