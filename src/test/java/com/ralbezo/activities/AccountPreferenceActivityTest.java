package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.view.View;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The account screen, opened from RalbezoActivity's "Account" menu item. Its resume stops at
 * the first query of the accounts (the hidden id column); what it binds before that works.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPreferenceActivityTest {

   @Rule
   public final Install install = new Install();

   private static AccountPreferenceActivity openUpToTheHiddenIdColumn() {
      ActivityController<AccountPreferenceActivity> account = Robolectric.buildActivity(AccountPreferenceActivity.class,
            new Intent(app(), AccountPreferenceActivity.class)).create().start();
      SQLiteException stop = assertThrows(SQLiteException.class, account::resume);
      assertTrue(stop.getMessage(), stop.getMessage().contains("SELECT , "));
      return account.get();
   }

   @Test
   public void loginProfileAndNewNumberEntriesOpenTheirScreens() {
      PreferenceStore.putString(app(), "us", "alice");
      AccountPreferenceActivity screen = openUpToTheHiddenIdColumn();
      assertEquals(screen.getString(R.string.account), ((TextView) screen.findViewById(R.id.title)).getText().toString());
      assertEquals("alice", screen.findPreference("login").getSummary());
      click(screen, "my_profile");
      assertEquals(ProfileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
      click(screen, "associate_new_number");
      assertEquals(AssociateNewNumberActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
      click(screen, "login");
      IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
      assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
      assertEquals(1, login.intent.getIntExtra("scrType", 0));
   }

   @Test
   public void loginResultsCloseTheScreen() {
      for (int[] c : new int[][] { { 13, 25 }, { 10, Activity.RESULT_CANCELED } }) {
         AccountPreferenceActivity screen = openUpToTheHiddenIdColumn();
         click(screen, "login");
         shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, c[0], null);
         assertTrue(screen.isFinishing());
         assertEquals(c[1], shadowOf(screen).getResultCode());
      }
   }

   @Test
   public void adRowShowsOnlyWhileTheServerAllowsAds() {
      for (int cb = 0; cb < 2; cb++) {
         PreferenceStore.putInt(app(), "cb", cb);
         AccountPreferenceActivity screen = Robolectric.buildActivity(AccountPreferenceActivity.class).create().get();
         View ad = screen.findViewById(R.id.ad);
         assertEquals(cb == 0 ? View.VISIBLE : View.GONE, ad.getVisibility());
         assertEquals(cb == 0, ad.isEnabled());
      }
   }
}
