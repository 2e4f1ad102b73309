package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.await;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.ralbezo.R;
import com.ralbezo.host.RobolectricHost.Install;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Default sender numbers. The reply with the numbers is told apart from the save reply only
 * by its hidden command name, so the screen takes it for the save reply: the numbers never show.
 */
@RunWith(RobolectricTestRunner.class)
public class RalbezoSenderConfigurationTest {

   @Rule
   public final Install install = new Install();

   private static RalbezoSenderConfiguration open() {
      return Robolectric.buildActivity(RalbezoSenderConfiguration.class, new Intent(app(), RalbezoSenderConfiguration.class)).setup().get();
   }

   @Test
   public void theNumbersReplyIsTakenForTheSaveReply() throws Exception {
      install.gateway("r=20&o=393331234567&s=393331234567&p_n0=393331234567&p_s0=1&p_b0=1&p_a0=1");
      RalbezoSenderConfiguration screen = open();
      await(() -> screen.getString(R.string.config_saved_on_server).equals(dialogText(screen)));
      assertEquals(View.GONE, screen.findViewById(R.id.layout).getVisibility());
      press(screen, DialogInterface.BUTTON_POSITIVE);
      assertTrue(screen.isFinishing());
   }

   @Test
   public void aServerErrorIsReported() throws Exception {
      install.gateway("r=12");
      RalbezoSenderConfiguration screen = open();
      await(() -> screen.getString(R.string.response_ko_authorizations).equals(dialogText(screen)));
   }
}
