package com.ralbezo.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import com.ralbezo.model.Operator;
import com.ralbezo.model.ServiceInfo;
import com.ralbezo.prefs.RalbezoDatabase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Every activity that the manifest declares is created, started and resumed, with the extras its
 * callers give it, after the start has opened the database. The screens whose first query selects
 * the hidden id column of prefs/RalbezoDatabase stop there, and only there (see the README).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ManifestActivitiesTest {

   static final List<String> STOPPED_BY_HIDDEN_ID_COLUMN = Arrays.asList("AccountPreferenceActivity", "AllAboutRalbezoActivity",
         "ConversationActivity", "SendMessageActivity", "ServiceOrAccountListActivity", "SmsTypeHelpActivity",
         "StatusUpdateServicesSelectActivity");

   @Parameters(name = "{0}")
   public static Collection<Object[]> activities() throws Exception {
      String manifest = new String(Files.readAllBytes(new File("src/main/AndroidManifest.xml").toPath()), "UTF-8");
      List<Object[]> names = new ArrayList<Object[]>();
      Matcher m = Pattern.compile("<activity android:name=\"\\.([\\w.]+)\"").matcher(manifest);
      while (m.find()) {
         names.add(new Object[] { "com.ralbezo." + m.group(1) });
      }
      return names;
   }

   private final String className;

   public ManifestActivitiesTest(String className) {
      this.className = className;
   }

   @Test
   @SuppressWarnings("unchecked")
   public void opens() throws Exception {
      Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
      putCallersExtras(type.getSimpleName(), intent);
      RalbezoDatabase.getInstance(RuntimeEnvironment.getApplication()).open();
      try {
         Activity activity = Robolectric.buildActivity(type, intent).create().start().resume().get();
         assertNotNull(activity.getWindow().getDecorView());
         assertTrue(type.getSimpleName() + " opened past the hidden id column",
               !STOPPED_BY_HIDDEN_ID_COLUMN.contains(type.getSimpleName()));
      } catch (SQLiteException e) {
         if (!STOPPED_BY_HIDDEN_ID_COLUMN.contains(type.getSimpleName()) || !e.getMessage().contains("SELECT , ")) {
            throw e;
         }
      }
   }

   /** The extras that each screen's caller puts in its intent. */
   static void putCallersExtras(String screen, Intent intent) {
      switch (screen) {
         case "AccountActivity":
            intent.putExtra("scrType", 0);
            intent.putExtra("svc", new Operator(10, 4, "SMS alice", true, 150, (byte) 5, true, "", 0, 0, false, false));
            break;
         case "ActivationCodeRequestActivity":
         case "SendModifyPasswordSmsActivity":
            intent.putExtra("username", "3331234567");
            intent.putExtra("password", "secret");
            break;
         case "BrowserActivity":
            intent.putExtra("url", "http://shop.example/");
            intent.putExtra("windowTitle", "Shop");
            break;
         case "CaptchaActivity":
            intent.putExtra("svcCaptchaLength", 5);
            intent.putExtra("svcSessionId", "s1");
            intent.putExtra("imgByte", new byte[] { 1, 2, 3 });
            intent.putExtra("svcId", 10);
            break;
         case "ChangePasswordEnterPhone":
            intent.putExtra("fromsettings", true);
            break;
         case "CheckSMSServerReceptionResultActivity":
         case "SendPasswordViaSMSActivity":
            intent.putExtra("fromRalbezoActivity", false);
            intent.putExtra("password", "secret");
            break;
         case "GiftMessageActivity":
            intent.putExtra("giftSMSReceived", 3);
            intent.putExtra("giftSMSInviting", 2);
            break;
         case "StatusUpdateServicesConfigActivity":
            ServiceInfo service = new ServiceInfo();
            service.setServiceName("Status service");
            intent.putExtra("service", service);
            break;
         case "ValidatePhoneNumberCheckActivity":
            intent.putExtra("auto_start_check", false);
            intent.putExtra("show_summary_with_instruction", true);
            break;
         case "TempSMSPopup":
            intent.putExtra("contact", "Anna");
            intent.putExtra("textToShow", "Hello");
            break;
         default:
            break;
      }
   }
}
