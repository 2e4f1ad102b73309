package com.ralbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import com.ralbezo.activities.AccessCodeActivity;
import com.ralbezo.activities.ProfileActivity;
import com.ralbezo.broadcastrcv.ConnectivityChangeBroadcastReceiver;
import com.ralbezo.broadcastrcv.PhoneStateChangedReceiver;
import com.ralbezo.broadcastrcv.ReceivedSMSBroadcastReceiver;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.RequestListener;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.services.ContinueConnectionManagerService;
import com.ralbezo.services.RalbezoSMSReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import standin.GatewayStandIn;

/**
 * Job 13: the normal start at stage "as" 100, behind the passcode lock and the mandatory-update
 * block. Also the helpers that the main-screen and receiver tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalStartTest {

   public static Application app() {
      return RuntimeEnvironment.getApplication();
   }

   /**
    * A clean install for one test, let go afterwards. PreferenceStore keeps the first preferences it
    * met, ReceivedSMSBroadcastReceiver the listeners of earlier tests' screens and RalbezoDatabase its
    * database, in statics: the first two are forgotten, the database is opened as the start opens it
    * and emptied. While the test runs, uncaught failures of background threads are collected instead
    * of reaching the app's crash reporter (ACRA), which would end the test JVM.
    */
   public static final class CleanInstall extends ExternalResource {
      private final List<Throwable> backgroundFailures = new CopyOnWriteArrayList<Throwable>();
      private Thread.UncaughtExceptionHandler crashReporter;

      @Override
      protected void before() throws Exception {
         forget();
         RalbezoDatabase.getInstance(app()).open();
         RalbezoDatabase.getInstance(app()).clearData();
         crashReporter = Thread.getDefaultUncaughtExceptionHandler();
         Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> backgroundFailures.add(failure));
      }

      @Override
      protected void after() {
         Thread.setDefaultUncaughtExceptionHandler(crashReporter);
         try {
            forget();
         } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
         }
      }

      /** The first uncaught failure of a background thread, once there is one. */
      public Throwable awaitBackgroundFailure() throws InterruptedException {
         await("a background failure", () -> !backgroundFailures.isEmpty());
         return backgroundFailures.get(0);
      }

      private static void forget() throws ReflectiveOperationException {
         Field preferences = PreferenceStore.class.getDeclaredField("preferences");
         preferences.setAccessible(true);
         preferences.set(null, null);
         Field listeners = ReceivedSMSBroadcastReceiver.class.getDeclaredField("listeners");
         listeners.setAccessible(true);
         ((Map<?, ?>) listeners.get(null)).clear();
      }
   }

   /** The conversation list at stage 100, started as ConversationLoaderTask starts it: with the loaded list. */
   public static ActivityController<RalbezoActivity> mainScreen(Conversation... conversations) {
      PreferenceStore.putInt(app(), "as", 100);
      ArrayList<Conversation> list = new ArrayList<Conversation>();
      Conversation compose = new Conversation(app().getString(R.string.new_message), app().getString(R.string.new_message_subtext));
      list.add(compose);
      list.addAll(Arrays.asList(conversations));
      return Robolectric.buildActivity(RalbezoActivity.class, new Intent(app(), RalbezoActivity.class).putExtra("conversations", list)).setup();
   }

   public static GatewayStandIn gateway(String reply) throws Exception {
      GatewayStandIn gw = GatewayStandIn.start(reply, 30180);
      PreferenceStore.putString(app(), "dd", "127.0.0.1");
      return gw;
   }

   /** Runs the main looper until done; fails after ten seconds. */
   public static void await(String what, BooleanSupplier done) throws InterruptedException {
      long end = System.currentTimeMillis() + 10000;
      while (!done.getAsBoolean()) {
         assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(10);
      }
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Waits until the replies to every request queued on sender so far have been handled. */
   public static void fence(RequestListener sender) throws InterruptedException {
      CountDownLatch done = new CountDownLatch(1);
      sender.onComplete(PacketFactory.createEmptyPacket(), (response, command) -> done.countDown(), false, false);
      await("the gateway's replies", () -> done.getCount() == 0);
   }

   /** The alert dialogs this screen has shown in this test, the latest last (earlier tests' screens may still show theirs). */
   public static List<AlertDialog> dialogs(Activity screen) {
      shadowOf(Looper.getMainLooper()).idle();
      List<AlertDialog> own = new ArrayList<AlertDialog>();
      for (Dialog dialog : ShadowDialog.getShownDialogs()) {
         Context owner = dialog.getContext();
         while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
         }
         if (owner == screen && dialog instanceof AlertDialog) {
            own.add((AlertDialog) dialog);
         }
      }
      return own;
   }

   /** The screen's dialog in front, or null when none shows. */
   public static AlertDialog front(Activity screen) {
      List<AlertDialog> own = dialogs(screen);
      for (int i = own.size() - 1; i >= 0; i--) {
         if (own.get(i).isShowing()) {
            return own.get(i);
         }
      }
      return null;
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

   static int state(Class<?> receiver) {
      return app().getPackageManager().getComponentEnabledSetting(new ComponentName(app(), receiver));
   }

   /** The actions of the service starts asked for so far, of that service. */
   static List<String> started(Class<?> service) {
      List<String> actions = new ArrayList<String>();
      for (Intent started : shadowOf(app()).getAllStartedServices()) {
         if (started.getComponent().getClassName().equals(service.getName())) {
            actions.add(started.getStringExtra("action"));
         }
      }
      return actions;
   }

   private ActivityController<RalbezoActivity> main;
   private GatewayStandIn gw;

   @Rule
   public final CleanInstall install = new CleanInstall();

   @After
   public void tearDown() throws Exception {
      if (main != null) {
         main.pause().stop().destroy();
      }
      if (gw != null) {
         gw.stop();
      }
   }

   @Test
   public void continuousConnectionStartsAndTheCountryCheckStopsAtTheHiddenCommandName() throws Exception {
      gw = gateway("r=20");
      main = mainScreen();
      RalbezoActivity screen = main.get();
      assertEquals(Arrays.asList("restart", "start"), started(ContinueConnectionManagerService.class));
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ConnectivityChangeBroadcastReceiver.class));
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(PhoneStateChangedReceiver.class));
      assertNull(shadowOf(screen).getNextStartedActivity());
      assertTrue(screen.findViewById(R.id.action_bar_download).isEnabled());

      await("the country check", () -> gw.requests.size() == 1);
      fence(screen.requestSender);
      assertEquals(-1, PreferenceStore.getInt(app(), "un", -1));
      assertEquals("the reply is taken as the credit's: the command names are hidden", "", dialogText(screen));
      assertEquals(Integer.valueOf(1), shadowOf(screen).getLastShownDialogId());
   }

   @Test
   public void forcedProfileAndPasscodeComeFirstAndWithoutContinuousConnectionTheStartupDownloadStopsAtTheHiddenIdColumn() throws Exception {
      PreferenceStore.putInt(app(), "un", 1);
      PreferenceStore.putBoolean(app(), "fp", true);
      PreferenceStore.putBoolean(app(), "sa", true);
      PreferenceStore.putBoolean(app(), "be", true);
      PreferenceStore.putBoolean(app(), "cc", false);
      main = mainScreen();
      RalbezoActivity screen = main.get();
      IntentForResult lock = shadowOf(screen).getNextStartedActivityForResult();
      assertEquals(AccessCodeActivity.class.getName(), lock.intent.getComponent().getClassName());
      assertEquals(18, lock.requestCode);
      IntentForResult profile = shadowOf(screen).getNextStartedActivityForResult();
      assertEquals(ProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
      assertEquals(13, profile.requestCode);
      assertEquals(1, profile.intent.getIntExtra("type", 0));
      assertTrue(PreferenceStore.getBoolean(app(), "sa", false));
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ConnectivityChangeBroadcastReceiver.class));
      assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(PhoneStateChangedReceiver.class));
      assertEquals(Arrays.asList(), started(ContinueConnectionManagerService.class));

      assertFalse(screen.findViewById(R.id.action_bar_download).isEnabled());
      Throwable stop = install.awaitBackgroundFailure();
      assertTrue(stop.toString(), stop instanceof SQLiteException && stop.getMessage().contains("SELECT , phone"));
      assertEquals(Arrays.asList(), started(RalbezoSMSReceiver.class));

      shadowOf(screen).receiveResult(lock.intent, 200, null);
      assertTrue(screen.isFinishing());
   }

   @Test
   public void mandatoryUpdateBlocksTheStartUntilTheVersionGrows() throws Exception {
      PreferenceStore.putInt(app(), "un", 1);
      PreferenceStore.putBoolean(app(), "su", true);
      PreferenceStore.putInt(app(), "vc", 3101);
      main = mainScreen();
      RalbezoActivity screen = main.get();
      assertEquals(screen.getString(R.string.new_version_mandatory_update), dialogText(screen));
      assertEquals(Arrays.asList("restart"), started(ContinueConnectionManagerService.class));
      assertTrue(screen.findViewById(R.id.action_bar_download).isEnabled());
      press(screen, DialogInterface.BUTTON_POSITIVE);
      assertEquals("market://details?id=com.ralbezo", shadowOf(screen).getNextStartedActivity().getDataString());
      assertTrue(screen.isFinishing());

      main.pause().stop().destroy();
      shadowOf(app()).clearStartedServices();
      PreferenceStore.putInt(app(), "vc", 3100);
      main = mainScreen();
      assertFalse(PreferenceStore.getBoolean(app(), "su", true));
      assertEquals(Arrays.asList("restart", "start"), started(ContinueConnectionManagerService.class));
   }
}
