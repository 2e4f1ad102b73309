package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbezo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The per-recipient result list that SendMessageActivity, the invite and the status update open. */
@RunWith(RobolectricTestRunner.class)
public class SendResultActivityTest {

   private static SendResultActivity open(Intent intent) {
      return Robolectric.buildActivity(SendResultActivity.class, intent).setup().get();
   }

   private static Intent results(String... extraKeys) {
      Intent intent = new Intent(app(), SendResultActivity.class)
            .putExtra("names", new String[] { "Anna", "Bob" }).putExtra("results", new String[] { "OK", "Failed" })
            .putExtra("oneErrorAtLeast", true);
      for (String key : extraKeys) {
         intent.putExtra(key, 1);
      }
      return intent;
   }

   private static TextView row(Activity screen, int position, int viewId) {
      ListView list = screen.findViewById(R.id.multipleSendResult);
      ListAdapter adapter = list.getAdapter();
      return adapter.getView(position, null, list).findViewById(viewId);
   }

   @Test
   public void listsEachRecipientsOutcomeAndResendReturnsResultTwo() {
      SendResultActivity screen = open(results().putExtra("text", "Sent messages. Cost 0.1"));
      assertEquals("Sent messages. Cost 0.1", dialogText(screen));
      assertEquals("Anna", row(screen, 0, R.id.resultSender).getText().toString());
      assertEquals(Color.GREEN, row(screen, 0, R.id.resultText).getCurrentTextColor());
      assertEquals("Failed", row(screen, 1, R.id.resultText).getText().toString());
      assertEquals(Color.RED, row(screen, 1, R.id.resultText).getCurrentTextColor());

      View resend = screen.findViewById(R.id.resendSMSButton);
      assertEquals(View.VISIBLE, resend.getVisibility());
      resend.performClick();
      assertTrue(screen.isFinishing());
      assertEquals(2, shadowOf(screen).getResultCode());
   }

   @Test
   public void inviteAndStatusVariantsAndBack() {
      SendResultActivity invites = open(results("isSendInvitesResult"));
      assertEquals(View.GONE, invites.findViewById(R.id.resendButtonPanel).getVisibility());
      assertEquals(invites.getString(R.string.invite_send_result_title),
            ((TextView) invites.findViewById(R.id.title)).getText().toString());

      SendResultActivity status = open(results("isSendIStatusUpdateResult"));
      assertEquals(status.getString(R.string.multiple_sends_results_title),
            ((TextView) status.findViewById(R.id.title)).getText().toString());
      assertEquals(status.getString(R.string.multiple_sends_results_resend_label),
            ((TextView) status.findViewById(R.id.resendText)).getText().toString());
      assertEquals(View.VISIBLE, status.findViewById(R.id.resendText).getVisibility());

      status.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertTrue(status.isFinishing());
      assertEquals(Activity.RESULT_CANCELED, shadowOf(status).getResultCode());
   }
}
