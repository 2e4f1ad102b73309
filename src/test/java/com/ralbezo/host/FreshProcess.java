package com.ralbezo.host;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Gives every test the app's state of a newly started process. Android starts the app in a new
 * process; Robolectric keeps one class loader, and with it the app's static fields, for all tests.
 * So before each test the previous test's background work ends first: a reply handled after the
 * reset writes through AppContext, which still holds the previous application, and PreferenceStore
 * would take up that application's preferences again. Then the process-wide singletons let go of
 * the previous test's application, preferences and database, and the broadcast registry forgets
 * its listeners.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

   private static final String[][] PROCESS_STATE = {
         { "com.ralbezo.prefs.PreferenceStore", "preferences" },
         { "com.ralbezo.prefs.RalbezoDatabase", "instance" },
         { "com.ralbezo.services.ServicesUpdater", "database" },
         { "com.ralbezo.net.RequestSender", "instance" },
         { "com.ralbezo.util.ContactManager", "instance" },
         { "com.ralbezo.util.ContactCache", "instance" },
         { "com.ralbezo.util.ContactsHelper", "provider" },
         { "com.ralbezo.manager.PhoneSmsApiFactory", "instance" },
         { "com.ralbezo.util.RatingPrompt", "activity" },
         { "com.ralbezo.RalbezoActivity", "instance" },
         { "com.ralbezo.RalbezoActivity", "dbManager" },
         { "com.ralbezo.RalbezoActivity", "contacts" },
         { "com.ralbezo.broadcastrcv.ReceivedSMSBroadcastReceiver", "instance" } };

   /**
    * The continuous connection's static flags, and the result the phone's radio gives a sent SMS, with
    * the values they start with.
    */
   private static final Object[][] PROCESS_FLAGS = {
         { "com.ralbezo.services.ContinueConnectionService", "running", false },
         { "com.ralbezo.services.ContinueConnectionService", "paused", false },
         { "com.ralbezo.services.ContinueConnectionService", "shuttingDown", false },
         { "com.ralbezo.services.ContinueConnectionService", "lastUpdate", -1L },
         { "com.ralbezo.host.SmsRadio", "sentResult", Activity.RESULT_OK } };

   @Override
   public void onSetupApplicationState() {
      awaitBackgroundWork();
      try {
         for (String[] state : PROCESS_STATE) {
            field(state[0], state[1]).set(null, null);
         }
         for (Object[] flag : PROCESS_FLAGS) {
            field((String) flag[0], (String) flag[1]).set(null, flag[2]);
         }
         ((Map<?, ?>) field("com.ralbezo.broadcastrcv.ReceivedSMSBroadcastReceiver", "listeners").get(null)).clear();
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Waits until no thread but this one runs the app's code or holds a Timer task still to run, except
    * threads parked for good: waiting without a time limit (a request whose reply was dropped) or in a
    * looper waiting for messages, which Robolectric quits with the loopers. Fails after 60 s, naming
    * the thread. A failure of that work is printed: it would reach the previous application's crash
    * reporter (ACRA), which would report it in the new process.
    */
   private static void awaitBackgroundWork() {
      Thread.UncaughtExceptionHandler crashReporter = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> {
         System.err.println("The previous test's work failed on " + thread.getName() + ":");
         failure.printStackTrace();
      });
      try {
         awaitQuiet();
      } finally {
         Thread.setDefaultUncaughtExceptionHandler(crashReporter);
      }
   }

   private static void awaitQuiet() {
      long end = System.currentTimeMillis() + 60000;
      for (int quiet = 0; quiet < 2; quiet++) {
         Thread busy;
         while ((busy = busyThread()) != null) {
            quiet = 0;
            if (System.currentTimeMillis() > end) {
               IllegalStateException stuck = new IllegalStateException("the app's work on " + busy.getName() + " did not end");
               stuck.setStackTrace(busy.getStackTrace());
               throw stuck;
            }
            sleep();
         }
         sleep();
      }
   }

   private static Thread busyThread() {
      for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
         if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() != Thread.State.WAITING
               && isAppWork(thread.getValue())) {
            return thread.getKey();
         }
      }
      return null;
   }

   private static boolean isAppWork(StackTraceElement[] stack) {
      for (StackTraceElement frame : stack) {
         if (frame.getClassName().equals("java.util.TimerThread")) {
            return true;
         }
         if (frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop")) {
            return false;
         }
         if (frame.getClassName().startsWith("com.ralbezo.") || frame.getClassName().startsWith("com.miteRix.")) {
            return true;
         }
      }
      return false;
   }

   private static void sleep() {
      try {
         Thread.sleep(20);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
      }
   }

   private static Field field(String className, String name) throws ReflectiveOperationException {
      Field field = Class.forName(className).getDeclaredField(name);
      field.setAccessible(true);
      return field;
   }
}
