package com.ralbezo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An account's signature, opened with the account as SignatureClickListener and
 * ServiceOrAccountListActivity.configureSignature give it. Saving writes the account's row, whose
 * service column name is hidden (Account.toContentValues), so SQLite rejects the update.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigureSignatureSMSTest {

   @Test
   public void showsTheSignatureAndStopsAtTheHiddenColumnOnSave() {
      Account account = new Account(5L, 4, 10, "Work", "anna", "pw", "-- Anna", false, "");
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigureSignatureSMS.class).putExtra("account", account);
      ConfigureSignatureSMS screen = Robolectric.buildActivity(ConfigureSignatureSMS.class, intent).setup().get();
      assertEquals("Work", ((TextView) screen.findViewById(R.id.title)).getText().toString());
      EditText sign = screen.findViewById(R.id.signField);
      assertEquals("-- Anna", sign.getText().toString());

      sign.setText("Anna R.");
      try {
         screen.findViewById(R.id.buttonSignSave).performClick();
         fail("the account row was written");
      } catch (SQLiteException e) {
         assertTrue(e.getMessage(), e.getMessage().contains("UPDATE accounts SET"));
      }
   }
}
