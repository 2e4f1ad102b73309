package com.ralbezo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.activities.RalbezoPreferencesActivity;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.RequestListener;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import standin.GatewayStandIn;

/**
 * The host's part of a start under Robolectric: Robolectric has already created the manifest's
 * application; this starts the MAIN/LAUNCHER activity by its intent and then every activity the
 * app starts in turn, as Android would, and reads what the screen shows. For the tests: a clean
 * install as a rule, the screens opened and brought to the front as Android does, their dialogs, the
 * gateway stand-in, the phone's address book and an SMS delivered as the telephony stack delivers it.
 */
public final class RobolectricHost {

   private RobolectricHost() {
   }

   public static Application app() {
      return RuntimeEnvironment.getApplication();
   }

   /** Starts the launcher activity and follows the app's own starts; the last one is in front. */
   public static List<Activity> launch() throws Exception {
      Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
      ResolveInfo info = app().getPackageManager().resolveActivity(launcher, 0);
      launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
      List<Activity> started = new ArrayList<Activity>();
      started.add(start(launcher));
      Intent next;
      while ((next = awaitNextStartedActivity(5000)) != null) {
         started.add(start(next));
      }
      return started;
   }

   @SuppressWarnings("unchecked")
   private static Activity start(Intent intent) throws Exception {
      Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup().get();
   }

   /** Runs the main looper until the app starts an activity, or the time is up (null). */
   public static Intent awaitNextStartedActivity(long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      Intent next;
      while ((next = shadowOf(app()).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(20);
      }
      return next;
   }

   /** The window title and every visible text of the screen, one a line. */
   public static String describe(Activity activity) {
      StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "] " + activity.getTitle() + "\n");
      collectTexts(activity.getWindow().getDecorView(), out);
      return out.toString();
   }

   private static void collectTexts(View view, StringBuilder out) {
      if (view.getVisibility() != View.VISIBLE) {
         return;
      }
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
         out.append(((TextView) view).getText()).append('\n');
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), out);
         }
      }
   }

   /** Draws the screen into a PNG file. */
   public static void screenshot(Activity activity, File file) throws Exception {
      View root = activity.getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      try (OutputStream png = new FileOutputStream(file)) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
      }
   }

   /**
    * A clean install for one test: the database opened as the start opens it and preference "dd"
    * pointing the app at loopback, where {@link #gateway} starts the gateway stand-in. Afterwards the
    * screens that {@link RobolectricHost#open} opened close and the stand-in stops. While the test runs,
    * uncaught failures of background threads are collected for the test instead of reaching the app's
    * crash reporter (ACRA), which would end the app's process.
    */
   public static final class Install extends ExternalResource {
      private final List<Throwable> backgroundFailures = new CopyOnWriteArrayList<Throwable>();
      private Thread.UncaughtExceptionHandler crashReporter;
      private GatewayStandIn gateway;

      @Override
      protected void before() {
         RalbezoDatabase.getInstance(app()).open();
         PreferenceStore.putString(app(), "dd", "127.0.0.1");
         crashReporter = Thread.getDefaultUncaughtExceptionHandler();
         Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> backgroundFailures.add(failure));
      }

      @Override
      protected void after() {
         try {
            closeScreens();
         } finally {
            Thread.setDefaultUncaughtExceptionHandler(crashReporter);
            stop(gateway);
         }
      }

      private static void stop(GatewayStandIn gateway) {
         try {
            if (gateway != null) {
               gateway.stop();
            }
         } catch (IOException e) {
            throw new UncheckedIOException(e);
         }
      }

      public GatewayStandIn gateway(String reply) throws IOException {
         gateway = GatewayStandIn.start(reply, 30180);
         return gateway;
      }

      /** The first uncaught failure of a background thread, once there is one. */
      public Throwable awaitBackgroundFailure() throws InterruptedException {
         await("a background failure", () -> !backgroundFailures.isEmpty());
         return backgroundFailures.get(0);
      }
   }

   /** Runs the main looper until done; fails after 20 s. */
   public static void await(String what, BooleanSupplier done) throws InterruptedException {
      long end = System.currentTimeMillis() + 20000;
      while (!done.getAsBoolean()) {
         assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(10);
      }
      shadowOf(Looper.getMainLooper()).idle();
   }

   public static void await(BooleanSupplier done) throws InterruptedException {
      await("a condition", done);
   }

   /** Waits until the replies to every request queued on sender so far have been handled. */
   public static void fence(RequestListener sender) throws InterruptedException {
      CountDownLatch done = new CountDownLatch(1);
      sender.send(PacketFactory.createEmptyPacket(), (response, command) -> done.countDown(), false, false);
      await("the gateway's replies", () -> done.getCount() == 0);
   }

   public static void awaitRequests(GatewayStandIn gateway, int count) throws InterruptedException {
      await(count + " gateway requests", () -> gateway.requests.size() >= count);
   }

   /**
    * RalbezoActivity.continueStartup asks the gateway for the account, and the main screen shows the
    * reply in a dialog; waits for it, so that no reply arrives after the test.
    */
   public static void awaitAccountReply(Activity main) throws InterruptedException {
      await("the account request's reply", () -> shadowOf(main).getLastShownDialogId() != null);
   }

   /** For one second after the gateway answered, the screen opens nothing. */
   public static void assertOpensNothing(Activity screen) throws InterruptedException {
      long end = System.currentTimeMillis() + 1000;
      while (System.currentTimeMillis() < end) {
         shadowOf(Looper.getMainLooper()).idle();
         assertNull(shadowOf(screen).peekNextStartedActivityForResult());
         Thread.sleep(20);
      }
   }

   private static final Map<Activity, ActivityController<? extends Activity>> SCREENS = new HashMap<>();
   private static final Set<Activity> FRONT = new HashSet<>();

   private static void closeScreens() {
      for (Activity screen : new ArrayList<>(SCREENS.keySet())) {
         close(screen);
      }
   }

   /** Closes an open screen as Android does: paused first if it is in front, then stopped and destroyed. */
   private static void close(Activity screen) {
      ActivityController<? extends Activity> controller = SCREENS.remove(screen);
      if (FRONT.remove(screen)) {
         controller.pause();
      }
      controller.stop().destroy();
   }

   /** The app started anew at start-up stage "as": the screens left from before close, RalbezoActivity opens. */
   public static RalbezoActivity mainAt(int stage) {
      closeScreens();
      PreferenceStore.putInt(app(), "as", stage);
      return open(RalbezoActivity.class, null);
   }

   /** The conversation list started anew at stage 100 as ConversationLoaderTask starts it: with the loaded list. */
   public static RalbezoActivity mainScreen(Conversation... conversations) {
      ArrayList<Conversation> list = new ArrayList<Conversation>();
      list.add(new Conversation(app().getString(R.string.new_message), app().getString(R.string.new_message_subtext)));
      list.addAll(Arrays.asList(conversations));
      closeScreens();
      PreferenceStore.putInt(app(), "as", 100);
      return open(RalbezoActivity.class, new Intent(app(), RalbezoActivity.class).putExtra("conversations", list));
   }

   /** The settings hub as RalbezoActivity's "Other" menu item opens it. */
   public static RalbezoPreferencesActivity openHub() {
      return open(RalbezoPreferencesActivity.class, new Intent(app(), RalbezoPreferencesActivity.class));
   }

   public static <T extends Activity> T open(Class<T> type, Intent intent) {
      ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
      SCREENS.put(screen.get(), screen);
      FRONT.add(screen.get());
      return screen.get();
   }

   /** The next activity the app starts, once it does; its request code is -1 for a plain start. */
   public static IntentForResult started(Activity from) throws InterruptedException {
      await("a started activity", () -> shadowOf(from).peekNextStartedActivityForResult() != null);
      return shadowOf(from).getNextStartedActivityForResult();
   }

   /**
    * Checks that the next started activity is type under requestCode, pauses the screen that started it
    * and creates it with its intent, as Android brings it to the front.
    */
   public static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) throws InterruptedException {
      IntentForResult start = started(from);
      assertEquals(type.getName(), start.intent.getComponent().getClassName());
      assertEquals(requestCode, start.requestCode);
      if (FRONT.remove(from)) {
         SCREENS.get(from).pause();
      }
      return open(type, start.intent);
   }

   /** The finished child's result, handed to the caller that started it, which comes back to the front. */
   public static void returnResult(Activity child, Activity caller) throws InterruptedException {
      await("the screen to finish", child::isFinishing);
      close(child);
      shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
      if (FRONT.add(caller)) {
         SCREENS.get(caller).resume();
      }
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Starts the service the app asked for, as Android would. */
   public static <T extends Service> void runStartedService(Class<T> type) throws InterruptedException {
      await("a started service", () -> shadowOf(app()).peekNextStartedService() != null);
      Intent intent = shadowOf(app()).getNextStartedService();
      assertEquals(type.getName(), intent.getComponent().getClassName());
      Robolectric.buildService(type, intent).create().startCommand(0, 1);
   }

   public static void type(Activity screen, int fieldId, String text) {
      ((EditText) screen.findViewById(fieldId)).setText(text);
   }

   public static void pressBack(Activity screen) {
      screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      shadowOf(Looper.getMainLooper()).idle();
   }

   public static void click(Activity screen, int viewId) {
      screen.findViewById(viewId).performClick();
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Clicks the row of the preference with this key, as the user does. */
   public static void click(PreferenceActivity screen, String key) {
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

   /**
    * The screen's alert dialog in front: the latest shown while it shows, else the last shown of those
    * still showing; null when none shows. Screens of earlier tests may still be answered and show theirs.
    */
   public static AlertDialog front(Activity screen) {
      shadowOf(Looper.getMainLooper()).idle();
      List<Dialog> shown = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
      shown.add(ShadowDialog.getLatestDialog());
      for (int i = shown.size() - 1; i >= 0; i--) {
         if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing() && owner(shown.get(i)) == screen) {
            return (AlertDialog) shown.get(i);
         }
      }
      return null;
   }

   private static Context owner(Dialog dialog) {
      Context owner = dialog.getContext();
      while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
         owner = ((ContextWrapper) owner).getBaseContext();
      }
      return owner;
   }

   /** The message of the screen's dialog in front, or null. */
   public static String dialogText(Activity screen) {
      AlertDialog dialog = front(screen);
      return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
   }

   public static void press(Activity screen, int button) {
      front(screen).getButton(button).performClick();
      shadowOf(Looper.getMainLooper()).idle();
   }

   /**
    * The message of the dialog in front, once one with a message other than the progress shows; the
    * user reads it and closes it. (Robolectric prepares a managed dialog only when it creates it, where
    * Android prepares it on every showDialog, so the screen's cached one is dropped.)
    */
   public static String dialogMessage(Activity screen, String progress) throws InterruptedException {
      await("a dialog", () -> dialogText(screen) != null && !dialogText(screen).equals(progress));
      String message = dialogText(screen);
      front(screen).dismiss();
      if (shadowOf(screen).getLastShownDialogId() != null) {
         screen.removeDialog(shadowOf(screen).getLastShownDialogId());
      }
      shadowOf(Looper.getMainLooper()).idle();
      return message;
   }

   /** Whether the receiver is enabled or disabled (PackageManager.COMPONENT_ENABLED_STATE_...). */
   public static int state(Class<?> receiver) {
      return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), receiver));
   }

   /** The app's open database, to hold rows that the app's own inserts can't write (their column names are hidden). */
   public static SQLiteDatabase database() throws ReflectiveOperationException {
      Field database = RalbezoDatabase.class.getDeclaredField("database");
      database.setAccessible(true);
      return (SQLiteDatabase) database.get(RalbezoDatabase.getInstance(app()));
   }

   /**
    * The phone's contacts provider, which Robolectric lacks: one contact a row (id, given name, family
    * name, number). It answers the app's queries in the columns they ask for: the contacts, a
    * contact's name row, and the phone rows of one contact or, with no selection, all of them.
    */
   public static final class Contacts extends ContentProvider {
      private String[][] people;

      @Override
      public boolean onCreate() {
         return true;
      }

      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
         String[] columns = projection != null ? projection : new String[] { "_id", "display_name" };
         MatrixCursor cursor = new MatrixCursor(columns);
         boolean phones = uri.getPath().equals("/data/phones");
         for (String[] p : people) {
            if (uri.getPath().equals("/contacts") || uri.getPath().equals("/data") && args[0].equals(p[0])
                  || phones && (selection == null || selection.endsWith(" " + p[0]))) {
               Object[] row = new Object[columns.length];
               for (int i = 0; i < columns.length; i++) {
                  row[i] = value(columns[i], p, phones);
               }
               cursor.addRow(row);
            }
         }
         return cursor;
      }

      private static Object value(String column, String[] p, boolean phone) {
         switch (column) {
         case "display_name":
            return p[1] + " " + p[2];
         case "display_name_alt":
            return p[2] + ", " + p[1];
         case "data1":
            return p[3];
         case "data2":
            return phone ? (Object) ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE : p[1];
         case "data3":
            return p[2];
         default:
            return p[0];
         }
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

   /** The phone's address book holds these people. */
   public static void addressBook(String[]... people) {
      Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).people = people;
   }

   /** The number that the phone's radio (SmsRadio) last sent an SMS to. */
   public static String sentSmsDestination() {
      return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress();
   }

   /** An SMS_RECEIVED broadcast with the SMS in a PDU, as the telephony stack delivers it. */
   public static void receiveSms(String from, String text) {
      Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
      sms.putExtra("pdus", new Object[] { deliverPdu(from, text) });
      sms.putExtra("format", "3gpp");
      app().sendBroadcast(sms);
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** An SMS-DELIVER PDU: no SMSC, an international sender, UCS-2 text. */
   private static byte[] deliverPdu(String from, String text) {
      ByteArrayOutputStream pdu = new ByteArrayOutputStream();
      pdu.write(0x00);
      pdu.write(0x04);
      pdu.write(from.length());
      pdu.write(0x91);
      String digits = from.length() % 2 == 0 ? from : from + "F";
      for (int i = 0; i < digits.length(); i += 2) {
         pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
      }
      pdu.write(0x00);
      pdu.write(0x08);
      pdu.writeBytes(new byte[] { 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00 });
      byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
      pdu.write(body.length);
      pdu.writeBytes(body);
      return pdu.toByteArray();
   }
}
