package com.ralbezo.host;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Gives every test the app's state of a newly started process. Android starts the app in a new
 * process; Robolectric keeps one class loader, and with it the app's static fields, for all tests.
 * So before each test the process-wide singletons let go of the previous test's application,
 * preferences and database, and the broadcast registry forgets its listeners.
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

   @Override
   public void onSetupApplicationState() {
      try {
         for (String[] state : PROCESS_STATE) {
            field(state[0], state[1]).set(null, null);
         }
         ((Map<?, ?>) field("com.ralbezo.broadcastrcv.ReceivedSMSBroadcastReceiver", "listeners").get(null)).clear();
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }

   private static Field field(String className, String name) throws ReflectiveOperationException {
      Field field = Class.forName(className).getDeclaredField(name);
      field.setAccessible(true);
      return field;
   }
}
