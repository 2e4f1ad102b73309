package com.ralbezo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.RequestListener;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.services.ServicesUpdater;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.GatewayStandIn;

/** Jobs 30 (the "Other" settings hub) and 37 (maintenance), and the helpers the settings tests share. */
@RunWith(RobolectricTestRunner.class)
public class RalbezoPreferencesActivityTest {

   static Application app() {
      return RuntimeEnvironment.getApplication();
   }

   /**
    * PreferenceStore keeps the preferences of the first application it met in a static field, past
    * the end of that test; this lets it load the current test's preferences instead.
    */
   public static void freshPreferences() throws ReflectiveOperationException {
      Field cached = PreferenceStore.class.getDeclaredField("preferences");
      cached.setAccessible(true);
      cached.set(null, null);
   }

   /** Runs the main looper until the condition holds; fails after ten seconds. */
   static void await(BooleanSupplier condition) throws InterruptedException {
      long end = System.currentTimeMillis() + 10000;
      while (!condition.getAsBoolean()) {
         assertTrue("timed out", System.currentTimeMillis() < end);
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(10);
      }
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Waits until the replies to every request queued on sender so far have been handled. */
   static void fence(RequestListener sender) throws InterruptedException {
      CountDownLatch done = new CountDownLatch(1);
      sender.onComplete(PacketFactory.createEmptyPacket(), (response, command) -> done.countDown(), false, false);
      await(() -> done.getCount() == 0);
   }

   /** The message of the dialog in front, or null when none is showing. */
   static String dialogText() {
      shadowOf(Looper.getMainLooper()).idle();
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog == null || !dialog.isShowing()) {
         return null;
      }
      TextView message = dialog.findViewById(android.R.id.message);
      return message == null ? null : message.getText().toString();
   }

   /** The gateway stand-in on loopback, with the socket setting pointing the app at it. */
   static GatewayStandIn gateway(String reply) throws IOException {
      GatewayStandIn gw = GatewayStandIn.start(reply, 30180);
      PreferenceStore.putString(app(), "dd", "127.0.0.1");
      PreferenceStore.putBoolean(app(), "uh", false);
      return gw;
   }

   /** Clicks the row of the preference with this key, as the user does. */
   static void click(PreferenceActivity screen, String key) {
      shadowOf(Looper.getMainLooper()).idle();
      ListView list = screen.getListView();
      ListAdapter rows = list.getAdapter();
      for (int i = 0; i < rows.getCount(); i++) {
         if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
            list.performItemClick(null, i, rows.getItemId(i));
            shadowOf(Looper.getMainLooper()).idle();
            return;
         }
      }
      fail("no row " + key);
   }

   /** The hub as RalbezoActivity's "Other" menu item opens it, after the start has opened the database. */
   static ActivityController<RalbezoPreferencesActivity> openHub() {
      RalbezoDatabase.getInstance(app()).open();
      return Robolectric.buildActivity(RalbezoPreferencesActivity.class, new Intent(app(), RalbezoPreferencesActivity.class)).setup();
   }

   private GatewayStandIn gw;
   private ActivityController<RalbezoPreferencesActivity> hub;

   @Before
   public void setUp() throws ReflectiveOperationException {
      freshPreferences();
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

   @Test
   public void everyItemOpensItsScreen() throws Exception {
      gw = gateway("r=20&a=5&z=1");
      hub = openHub();
      RalbezoPreferencesActivity screen = hub.get();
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
      gw = gateway("r=20&t_s0=31&t_g0=Status");
      hub = openHub();
      RalbezoPreferencesActivity screen = hub.get();
      click(screen, "setup_update_services");
      assertEquals(screen.getString(R.string.update_services_update), dialogText());
      Intent update = shadowOf(screen).getNextStartedService();
      assertEquals(ServicesUpdater.class.getName(), update.getComponent().getClassName());
      Robolectric.buildService(ServicesUpdater.class, update).create().startCommand(0, 1);
      await(() -> screen.getString(R.string.update_services_ok).equals(dialogText()));
      assertArrayEquals(new int[] { 31 }, RalbezoDatabase.getInstance(app()).getStatusUpdateServiceIds());
   }

   @Test
   public void updateResultsAndErrorsReachTheirDialogsAndTheMandatoryUpdateHolds() throws Exception {
      gw = gateway("r=20&t_s0=31&u=1");
      hub = openHub();
      RalbezoPreferencesActivity screen = hub.get();
      Object[][] cases = { { "r=20&t_s0=31&u=1", R.string.new_version_available }, { "r=75", R.string.response_ko_manteinance },
            { "r=20&t_s0=31&u=2", R.string.new_version_available_question }, { "r=20&t_s0=31&u=3", R.string.new_version_mandatory_update } };
      for (Object[] c : cases) {
         gw.reply = (String) c[0];
         click(screen, "setup_update_services");
         Robolectric.buildService(ServicesUpdater.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
         String expected = c[1].equals(R.string.response_ko_manteinance)
               ? screen.getString(R.string.response_ko_manteinance, screen.getString(R.string.url_forum)) : screen.getString((Integer) c[1]);
         await(() -> expected.equals(dialogText()));
      }
      assertTrue(PreferenceStore.getBoolean(app(), "su", false));
      ShadowDialog.getLatestDialog().cancel();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(25, shadowOf(screen).getResultCode());
      assertTrue(screen.isFinishing());
   }

   @Test
   public void deleteAllThreadsEmptiesTheConversationsThenStopsAtTheHiddenIdColumn() throws Exception {
      hub = openHub();
      RalbezoPreferencesActivity screen = hub.get();
      RalbezoDatabase db = RalbezoDatabase.getInstance(app());
      Conversation conversation = new Conversation();
      conversation.recipientPhone = 393331234567L;
      conversation.ralbezoMessageStillToRead = 2;
      db.insertConversation(conversation);
      assertTrue(db.countUnreadMessages() >= 2);
      click(screen, "deleat_all_threads");
      assertEquals(screen.getString(R.string.delete_all_thread_conf), dialogText());
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      SQLiteException stop = assertThrows(SQLiteException.class, () -> shadowOf(Looper.getMainLooper()).idle());
      assertTrue(stop.getMessage(), stop.getMessage().contains("SELECT , "));
      assertEquals(0, db.countUnreadMessages());
   }

   @Test
   public void creditNewVersionAndConnectionTestReachTheGatewayAndWaitAtTheHiddenCommandName() throws Exception {
      gw = gateway("r=20&t=5%20euro&u=1&v=3200");
      hub = openHub();
      RalbezoPreferencesActivity screen = hub.get();
      await(() -> gw.requests.size() == 1);
      click(screen, "actual_credit");
      fence(screen.connection);
      assertEquals(screen.getString(R.string.credit_request_waiting), dialogText());
      click(screen, "check_new_version");
      fence(screen.connection);
      assertEquals(screen.getString(R.string.checking_new_version_availability), dialogText());
      gw.reply = "r=21";
      click(screen, "connection_test");
      fence(screen.connection);
      assertEquals(screen.getString(R.string.setup_connection_test_waiting), dialogText());
      assertEquals(7, gw.requests.size());
   }

   @Test
   public void helpOffersMailAndForum() throws Exception {
      hub = openHub();
      RalbezoPreferencesActivity screen = hub.get();
      String[] actions = { Intent.ACTION_SEND, Intent.ACTION_VIEW };
      for (int item = 0; item < 2; item++) {
         click(screen, "help");
         ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
         shadowOf(Looper.getMainLooper()).idle();
         Intent next = shadowOf(screen).getNextStartedActivity();
         assertEquals(actions[item], next.getAction());
      }
   }

   @Test
   public void displayAndMergeOptionsAreStoredUnderTheKeysTheAppReads() throws Exception {
      hub = openHub();
      RalbezoPreferencesActivity screen = hub.get();
      for (String[] option : new String[][] { { "charCounter", "uc" }, { "hide_message_text_in_notifications", "hm" } }) {
         boolean before = ((CheckBoxPreference) screen.findPreference(option[0])).isChecked();
         click(screen, option[0]);
         assertEquals(option[0], !before, PreferenceStore.getBoolean(app(), option[1], before));
      }
      boolean merged = ((CheckBoxPreference) screen.findPreference("nativeSmsManaging")).isChecked();
      click(screen, "nativeSmsManaging");
      assertEquals(merged ? 0 : 1, PreferenceStore.getInt(app(), "ms", -1));
      click(screen, "contacts_sort_order");
      ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(1, PreferenceStore.getInt(app(), "contacts_sort_order", 2));
      assertEquals(112, shadowOf(screen).getResultCode());
   }
}
