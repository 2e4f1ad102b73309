package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.dialogMessage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost;
import com.ralbezo.host.RobolectricHost.Install;
import com.ralbezo.model.NameNumber;
import com.ralbezo.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** Inviting friends by SMS, through InviteFriendsSmsSender and the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendViaSmsTest {

   @Rule
   public final Install install = new Install();

   private GatewayStandIn gateway;

   @Before
   public void gateway() throws Exception {
      gateway = install.gateway("r=20");
   }

   private static InviteFriendViaSms open(NameNumber... picked) {
      Intent intent = new Intent(app(), InviteFriendViaSms.class);
      if (picked.length > 0) {
         intent.putExtra("contactsArray", new ArrayList<NameNumber>(Arrays.asList(picked)));
      }
      return Robolectric.buildActivity(InviteFriendViaSms.class, intent).setup().get();
   }

   private static String send(InviteFriendViaSms screen, String recipients, String sender) throws InterruptedException {
      if (recipients != null) {
         ((EditText) screen.findViewById(R.id.destNumbers)).setText(recipients);
      }
      ((EditText) screen.findViewById(R.id.inviteSenderName)).setText(sender);
      shadowOf(screen).clickMenuItem(1);
      return dialogMessage(screen, null);
   }

   @Test
   public void invitesThePickedFriendsWithTheSendersName() throws Exception {
      PreferenceStore.putString(app(), "it", "%NAME% uses Ralbezo");
      InviteFriendViaSms screen = open(new NameNumber("Bob", "393332222222"));
      EditText recipients = screen.findViewById(R.id.destNumbers);
      assertEquals("Bob <00393332222222>, ", recipients.getText().toString());
      ((EditText) screen.findViewById(R.id.inviteSenderName)).setText("Anna Rossi");
      assertEquals("Anna Rossi uses Ralbezo", ((TextView) screen.findViewById(R.id.invite_text_message)).getText().toString());

      shadowOf(screen).clickMenuItem(1);
      assertEquals(screen.getString(R.string.invite_sent), dialogMessage(screen, screen.getString(R.string.setup_tmp_password_resend_waiting)));
      assertEquals(1, gateway.requests.size());
      assertTrue(gateway.requests.get(0), gateway.requests.get(0).contains("=393332222222"));
      assertTrue(gateway.requests.get(0), gateway.requests.get(0).contains("=Anna+Rossi"));
   }

   @Test
   public void rejectsBadSenderNamesAndRecipientsBeforeSending() throws Exception {
      InviteFriendViaSms screen = open();
      assertEquals(screen.getString(R.string.err_one_phone_number_needed), send(screen, " , ", "Anna"));
      assertEquals(screen.getString(R.string.err_duplicate_recipients), send(screen, "3331111111, Anna <+39 333 1111111>", "Anna"));
      assertEquals(screen.getString(R.string.invite_sender_name_required), send(screen, "3331111111", "  "));
      assertEquals(screen.getString(R.string.invite_sender_name_too_short), send(screen, null, "An"));
      assertEquals(screen.getString(R.string.invite_sender_name_too_long), send(screen, null, "Annabella Rossignolo Bianchi"));
      assertEquals(screen.getString(R.string.invite_sender_name_too_words), send(screen, null, "Anna Maria Rossi"));
      StringBuilder many = new StringBuilder();
      for (int i = 10; i < 31; i++) {
         many.append("33311111").append(i).append(',');
      }
      assertEquals(screen.getString(R.string.too_much_recipient_in_invite), send(screen, many.toString(), "Anna"));
      assertTrue(gateway.requests.isEmpty());
   }

   @Test
   public void perRecipientOutcomesOpenTheResultListAndKeepTheFailedNumbers() throws Exception {
      gateway.reply = "r=30&s_=20&s_=41";
      InviteFriendViaSms screen = open(new NameNumber("Bob", "393332222222"), new NameNumber("Carl", "393334444444"));
      ((EditText) screen.findViewById(R.id.inviteSenderName)).setText("Anna");
      shadowOf(screen).clickMenuItem(1);
      Intent results = RobolectricHost.awaitNextStartedActivity(10000);
      assertEquals(SendResultActivity.class.getName(), results.getComponent().getClassName());
      assertArrayEquals(new String[] { "393332222222", "393334444444" }, results.getStringArrayExtra("names"));
      assertArrayEquals(new String[] { screen.getString(R.string.ok), screen.getString(R.string.ko) },
            results.getStringArrayExtra("results"));
      assertTrue(results.hasExtra("isSendInvitesResult"));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("393334444444 <00393334444444>, ", ((EditText) screen.findViewById(R.id.destNumbers)).getText().toString());

      gateway.reply = "r=30&s_=140";
      InviteFriendViaSms single = open(new NameNumber("Bob", "393332222222"));
      ((EditText) single.findViewById(R.id.inviteSenderName)).setText("Anna");
      shadowOf(single).clickMenuItem(1);
      assertEquals(single.getString(R.string.response_ko_invite_sms_limit_reached),
            dialogMessage(single, single.getString(R.string.setup_tmp_password_resend_waiting)));
   }
}
