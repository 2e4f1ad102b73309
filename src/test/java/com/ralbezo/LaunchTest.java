package com.ralbezo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.ralbezo.activities.ConnectionTestActivity;
import com.ralbezo.activities.SplashScreen;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.host.RobolectricHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start and the first run: the launcher intent reaches RalbezoActivity, which at stage 0 opens the connection test. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

   @Test
   public void launcherReachesConnectionTestThroughTheConversationList() throws Exception {
      List<Activity> started = RobolectricHost.launch();
      List<Class<?>> types = new ArrayList<Class<?>>();
      for (Activity a : started) {
         types.add(a.getClass());
      }
      assertEquals(Arrays.asList(SplashScreen.class, RalbezoActivity.class, ConnectionTestActivity.class), types);
      ListView list = started.get(1).findViewById(R.id.conversationsList);
      Conversation first = (Conversation) list.getAdapter().getItem(0);
      assertEquals(started.get(1).getString(R.string.new_message), first.getDisplayName(started.get(1)));
   }
}
