package com.ralbezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ralbezo.RalbezoActivity;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.GatewayStandIn;

/**
 * What the set-up wizard tests share: a clean install as a rule, the main screen at a start-up stage,
 * the screens it and its successors start, the gateway stand-in, and an SMS delivered as Android does.
 */
final class WizardSteps {

   private WizardSteps() {
   }

   /**
    * A clean install for one test: PreferenceStore keeps the first preferences it saw in a static, so
    * it is pointed at this test's own (and let go afterwards); the database is opened as the start
    * opens it; preference "dd" points the app at loopback, where a started gateway stand-in listens.
    */
   static final class Install extends ExternalResource {
      private GatewayStandIn gateway;

      @Override
      protected void before() throws Exception {
         forgetPreferences();
         RalbezoDatabase.getInstance(app()).open();
         PreferenceStore.putString(app(), "dd", "127.0.0.1");
      }

      @Override
      protected void after() {
         SCREENS.clear();
         FRONT.clear();
         try {
            if (gateway != null) {
               gateway.stop();
            }
            forgetPreferences();
         } catch (Exception e) {
            throw new RuntimeException(e);
         }
      }

      GatewayStandIn gateway(String reply) throws Exception {
         gateway = GatewayStandIn.start(reply, 30180);
         return gateway;
      }

      private static void forgetPreferences() throws Exception {
         Field preferences = PreferenceStore.class.getDeclaredField("preferences");
         preferences.setAccessible(true);
         preferences.set(null, null);
      }
   }

   private static final Map<Activity, ActivityController<? extends Activity>> SCREENS = new HashMap<>();
   private static final Set<Activity> FRONT = new HashSet<>();

   static Application app() {
      return RuntimeEnvironment.getApplication();
   }

   /** The app started anew at start-up stage "as": the screens left from before close, RalbezoActivity opens. */
   static RalbezoActivity mainAt(int stage) {
      for (Map.Entry<Activity, ActivityController<? extends Activity>> screen : SCREENS.entrySet()) {
         if (FRONT.remove(screen.getKey())) {
            screen.getValue().pause();
         }
         screen.getValue().stop().destroy();
      }
      SCREENS.clear();
      PreferenceStore.putInt(app(), "as", stage);
      return open(RalbezoActivity.class, null);
   }

   /** Runs the main looper until done, for at most 20 s. */
   static void await(String what, BooleanSupplier done) throws InterruptedException {
      long end = System.currentTimeMillis() + 20000;
      while (!done.getAsBoolean()) {
         assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(20);
      }
      shadowOf(Looper.getMainLooper()).idle();
   }

   /**
    * RalbezoActivity.continueStartup asks the gateway for the account, and the main screen shows the
    * reply in a dialog; waits for it, so that no reply arrives after the test.
    */
   static void awaitAccountReply(Activity main) throws InterruptedException {
      await("the account request's reply", () -> shadowOf(main).getLastShownDialogId() != null);
   }

   /** For one second after the gateway answered, the screen opens nothing. */
   static void assertOpensNothing(Activity screen) throws InterruptedException {
      long end = System.currentTimeMillis() + 1000;
      while (System.currentTimeMillis() < end) {
         shadowOf(Looper.getMainLooper()).idle();
         assertNull(shadowOf(screen).peekNextStartedActivityForResult());
         Thread.sleep(20);
      }
   }

   /** The next activity the app starts, once it does; its request code is -1 for a plain start. */
   static IntentForResult started(Activity from) throws InterruptedException {
      await("a started activity", () -> shadowOf(from).peekNextStartedActivityForResult() != null);
      return shadowOf(from).getNextStartedActivityForResult();
   }

   /**
    * Checks that the next started activity is type under requestCode, pauses the screen that started it
    * and creates it with its intent, as Android brings it to the front.
    */
   static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) throws InterruptedException {
      IntentForResult start = started(from);
      assertEquals(type.getName(), start.intent.getComponent().getClassName());
      assertEquals(requestCode, start.requestCode);
      if (FRONT.remove(from)) {
         SCREENS.get(from).pause();
      }
      return open(type, start.intent);
   }

   static <T extends Activity> T open(Class<T> type, Intent intent) {
      ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
      SCREENS.put(screen.get(), screen);
      FRONT.add(screen.get());
      return screen.get();
   }

   /** The finished child's result, handed to the caller that started it, which comes back to the front. */
   static void returnResult(Activity child, Activity caller) throws InterruptedException {
      await("the screen to finish", child::isFinishing);
      ActivityController<? extends Activity> finished = SCREENS.remove(child);
      if (FRONT.remove(child)) {
         finished.pause();
      }
      finished.stop().destroy();
      shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
      if (FRONT.add(caller)) {
         SCREENS.get(caller).resume();
      }
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** Starts the service the app asked for, as Android would. */
   static <T extends Service> void runStartedService(Class<T> type) throws InterruptedException {
      await("a started service", () -> shadowOf(app()).peekNextStartedService() != null);
      Intent intent = shadowOf(app()).getNextStartedService();
      assertEquals(type.getName(), intent.getComponent().getClassName());
      Robolectric.buildService(type, intent).create().startCommand(0, 1);
   }

   static void type(Activity screen, int fieldId, String text) {
      ((EditText) screen.findViewById(fieldId)).setText(text);
   }

   static void pressBack(Activity screen) {
      screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      shadowOf(Looper.getMainLooper()).idle();
   }

   static void click(Activity screen, int viewId) {
      screen.findViewById(viewId).performClick();
      shadowOf(Looper.getMainLooper()).idle();
   }

   /**
    * The message of the dialog in front, once one with a message other than the progress shows; the
    * user reads it and closes it. (Robolectric prepares a managed dialog only when it creates it, where
    * Android prepares it on every showDialog, so the screen's cached one is dropped.)
    */
   static String dialogMessage(Activity screen, String progress) throws InterruptedException {
      await("a dialog", () -> {
         AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
         return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
               && !shadowOf(dialog).getMessage().toString().equals(progress);
      });
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      dialog.dismiss();
      if (shadowOf(screen).getLastShownDialogId() != null) {
         screen.removeDialog(shadowOf(screen).getLastShownDialogId());
      }
      shadowOf(Looper.getMainLooper()).idle();
      return shadowOf(dialog).getMessage().toString();
   }

   static void awaitRequests(GatewayStandIn gateway, int count) throws InterruptedException {
      await(count + " gateway requests", () -> gateway.requests.size() >= count);
   }

   /** An SMS_RECEIVED broadcast with the SMS in a PDU, as the telephony stack delivers it. */
   static void receiveSms(String from, String text) {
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
