package com.ralbezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.model.ServiceInfo;
import com.ralbezo.prefs.RalbezoDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 21: the credentials of one status service, as the selection and account screens open it. */
@RunWith(RobolectricTestRunner.class)
public class StatusUpdateServicesConfigActivityTest {

   private final Application app = RuntimeEnvironment.getApplication();

   private StatusUpdateServicesConfigActivity open(ServiceInfo service) {
      RalbezoDatabase.getInstance(app).open();
      Intent intent = new Intent(app, StatusUpdateServicesConfigActivity.class).putExtra("service", service);
      return Robolectric.buildActivity(StatusUpdateServicesConfigActivity.class, intent).setup().get();
   }

   private static String save(StatusUpdateServicesConfigActivity screen, String user, String password) {
      ((EditText) screen.findViewById(R.id.usernameField2)).setText(user);
      ((EditText) screen.findViewById(R.id.passwordField2)).setText(password);
      screen.findViewById(R.id.buttonSave).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      if (screen.isFinishing()) {
         return null;
      }
      String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
      screen.removeDialog(0);
      return shown;
   }

   @Test
   public void savesTheCredentialsWithAnEncryptedPasswordThatTheScreenShowsAgain() {
      ServiceInfo service = new ServiceInfo();
      service.setServiceId(7);
      service.setServiceName("Status service");
      StatusUpdateServicesConfigActivity screen = open(service);
      assertEquals("Status service account", ((TextView) screen.findViewById(R.id.title)).getText().toString());
      assertEquals(screen.getString(R.string.err_user_empty), save(screen, "", "secret"));
      assertEquals(screen.getString(R.string.err_pass_empty), save(screen, "anna", ""));
      assertEquals(null, save(screen, "anna", "secret"));
      assertEquals(1, shadowOf(screen).getResultCode());
      assertEquals("anna", service.getUsername());
      assertNotEquals("secret", service.getPassword());

      StatusUpdateServicesConfigActivity again = open(service);
      assertEquals("secret", ((EditText) again.findViewById(R.id.passwordField2)).getText().toString());
      ((EditText) again.findViewById(R.id.usernameField2)).setText("bob");
      again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertEquals(again.getString(R.string.exit_without_saving),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
      assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
   }
}
