package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.pressBack;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The welcome screen's terms, reopened at stage 600 when it was left unaccepted. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void termsComeBeforePrivacyAndLeavingUnacceptedClosesTheAppAtStage600() throws Exception {
      PreferenceStore.putBoolean(app(), "ujr", true);
      RalbezoActivity main = mainAt(600);
      WelcomeActivity welcome = next(main, WelcomeActivity.class, 21);
      click(welcome, R.id.enter);
      assertEquals(welcome.getString(R.string.err_terms_not_accepted), dialogMessage(welcome, null));
      ((CheckBox) welcome.findViewById(R.id.CheckBoxService)).setChecked(true);
      click(welcome, R.id.enter);
      assertEquals(welcome.getString(R.string.err_privacy_not_accepted), dialogMessage(welcome, null));

      pressBack(welcome);
      returnResult(welcome, main);
      assertEquals(600, PreferenceStore.getInt(app(), "as", 0));
      assertTrue(main.isFinishing());
   }
}
