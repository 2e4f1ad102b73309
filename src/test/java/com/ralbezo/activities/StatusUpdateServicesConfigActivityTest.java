package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.front;
import static com.ralbezo.host.RobolectricHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.model.ServiceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The credentials of one status service, as the selection and account screens open it. */
@RunWith(RobolectricTestRunner.class)
public class StatusUpdateServicesConfigActivityTest {

   @Rule
   public final Install install = new Install();

   private static StatusUpdateServicesConfigActivity open(ServiceInfo service) {
      Intent intent = new Intent(app(), StatusUpdateServicesConfigActivity.class).putExtra("service", service);
      return Robolectric.buildActivity(StatusUpdateServicesConfigActivity.class, intent).setup().get();
   }

   private static String save(StatusUpdateServicesConfigActivity screen, String user, String password) throws InterruptedException {
      type(screen, R.id.usernameField2, user);
      type(screen, R.id.passwordField2, password);
      click(screen, R.id.buttonSave);
      return screen.isFinishing() ? null : dialogMessage(screen, null);
   }

   @Test
   public void savesTheCredentialsWithAnEncryptedPasswordThatTheScreenShowsAgain() throws Exception {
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
      type(again, R.id.usernameField2, "bob");
      again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
      assertEquals(again.getString(R.string.exit_without_saving), dialogText(again));
      assertTrue(front(again).isShowing());
      assertFalse(again.isFinishing());
   }
}
