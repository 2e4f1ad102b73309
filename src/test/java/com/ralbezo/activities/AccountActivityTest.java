package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.model.Account;
import com.ralbezo.model.Operator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An SMS account of one service, opened with the extras of ServiceOrAccountListActivity's
 * addAccount and editAccount (that list itself stops on open at the hidden id column). A checked new
 * account is not stored: Account.toContentValues names its service column with a hidden (empty)
 * name, SQLite rejects the insert and the screen shows the store error.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

   @Rule
   public final Install install = new Install();

   private static AccountActivity open(int scrType, int serviceId, Account account) {
      Intent intent = new Intent(app(), AccountActivity.class).putExtra("scrType", scrType).putExtra("firstAdded", false)
            .putExtra("svc", new Operator(serviceId, 6, "Own SMS", true, 160, (byte) 5, true, "", 0, 0, false, false));
      if (account != null) {
         intent.putExtra("account", account);
      }
      return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
   }

   private static String save(AccountActivity screen) throws InterruptedException {
      screen.findViewById(R.id.buttonAccountSave).performClick();
      return dialogMessage(screen, null);
   }

   @Test
   public void aNewAccountIsCheckedThenStopsWhereItsRowNamesTheHiddenServiceColumn() throws Exception {
      AccountActivity screen = open(1, 11, null);
      assertEquals("Own SMS", ((TextView) screen.findViewById(R.id.title)).getText().toString());
      assertEquals("Own SMS", ((EditText) screen.findViewById(R.id.serviceNameField)).getText().toString());
      assertEquals(View.VISIBLE, screen.findViewById(R.id.serviceFromField).getVisibility());
      type(screen, R.id.serviceUsernameField, "anna");
      assertEquals(screen.getString(R.string.err_pass_empty), save(screen));
      type(screen, R.id.servicePasswordField, "pw");
      type(screen, R.id.serviceFromField, "33x");
      assertEquals("The SMS sender number is not valid.", save(screen));
      type(screen, R.id.serviceFromField, "3331234567");
      assertEquals(screen.getString(R.string.accounts_store_error), save(screen));
      assertFalse(screen.isFinishing());
   }

   @Test
   public void captchaServicesLogInByEmailWithoutPassword() throws Exception {
      AccountActivity screen = open(1, 14, null);
      assertEquals(screen.getString(R.string.email), ((TextView) screen.findViewById(R.id.loginSvcUsernameLabel)).getText().toString());
      assertEquals(View.GONE, screen.findViewById(R.id.servicePasswordField).getVisibility());
      assertEquals(View.VISIBLE, screen.findViewById(R.id.serviceSignField).getVisibility());
      type(screen, R.id.serviceNameField, "");
      assertEquals(screen.getString(R.string.no_account_name), save(screen));
      type(screen, R.id.serviceNameField, "Mail");
      assertEquals("The field E-mail cannot be empty.", save(screen));
      type(screen, R.id.serviceUsernameField, "anna@example.com");
      type(screen, R.id.serviceCCField, "33x");
      assertEquals(screen.getString(R.string.sender_field_not_valid_from, screen.getString(R.string.sender_field_not_valid_cc)), save(screen));
   }

   @Test
   public void editingShowsTheAccountAndDeleteReturnsIt() {
      Account account = new Account(5L, 4, 10, "Work", "anna", "pw", "", true, "");
      AccountActivity screen = open(2, 10, account);
      assertEquals("Work", ((EditText) screen.findViewById(R.id.serviceNameField)).getText().toString());
      assertEquals("anna", ((EditText) screen.findViewById(R.id.serviceUsernameField)).getText().toString());
      assertTrue(((CheckBox) screen.findViewById(R.id.serviceDeleteSentCheckbox)).isChecked());
      screen.findViewById(R.id.buttonAccountDelete).performClick();
      assertTrue(screen.isFinishing());
      assertEquals(2, shadowOf(screen).getResultCode());
      assertSame(account, shadowOf(screen).getResultIntent().getSerializableExtra("acc"));
   }
}
