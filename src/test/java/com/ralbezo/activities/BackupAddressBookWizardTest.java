package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.addressBook;
import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.awaitAccountReply;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.mainAt;
import static com.ralbezo.host.RobolectricHost.next;
import static com.ralbezo.host.RobolectricHost.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.prefs.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** The first address-book upload at stage 5, then the end of the setup. */
@RunWith(RobolectricTestRunner.class)
public class BackupAddressBookWizardTest {

   @Rule
   public final Install install = new Install();

   private static BackupAddressBookWizard wizard(RalbezoActivity main, String[][] people) throws Exception {
      addressBook(people);
      BackupAddressBookWizard wizard = next(main, BackupAddressBookWizard.class, 6);
      click(wizard, R.id.buttonBackupABYes);
      return wizard;
   }

   @Test
   public void theContactsAreUploadedAndTheSetupGoesOnToTheShortcut() throws Exception {
      GatewayStandIn gateway = install.gateway("r=20&s_=1&s_=0");
      RalbezoActivity main = mainAt(5);
      BackupAddressBookWizard wizard = wizard(main, new String[][] { { "1", "Anna", "Rossi", "+447700900111" },
            { "2", "Bruno", "Bianchi", "+447700900222" } });
      returnResult(wizard, main);

      assertEquals(100, shadowOf(wizard).getResultCode());
      assertTrue(gateway.requests.get(0), gateway.requests.get(0).endsWith("=447700900111&[1][]=447700900222"));
      assertEquals(100, PreferenceStore.getInt(app(), "as", 0));
      assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.ralbezo.BACKUP_AB_EXECUTED".equals(i.getAction())));
      next(main, ShortcutActivity.class, 19);
      awaitAccountReply(main);
   }

   @Test
   public void aServerErrorStillEndsTheUploadAndAnEmptyAddressBookEndsTheSetupWithout() throws Exception {
      install.gateway("r=12");
      RalbezoActivity main = mainAt(5);
      BackupAddressBookWizard wizard = wizard(main, new String[][] { { "1", "Anna", "Rossi", "+447700900111" } });
      returnResult(wizard, main);
      assertEquals(100, shadowOf(wizard).getResultCode());
      next(main, ShortcutActivity.class, 19);
      awaitAccountReply(main);

      main = mainAt(5);
      wizard = wizard(main, new String[0][]);
      returnResult(wizard, main);
      assertEquals(1000, shadowOf(wizard).getResultCode());
      assertEquals(100, PreferenceStore.getInt(app(), "as", 0));
      assertNull(shadowOf(main).peekNextStartedActivityForResult());
   }
}
