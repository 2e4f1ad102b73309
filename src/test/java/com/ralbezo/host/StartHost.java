package com.ralbezo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.GatewayStandIn;

/**
 * The README's start command: the gateway stand-in on loopback, the app launched under Robolectric
 * with preference "dd" pointing at it, the first screen printed and saved as target/start-screen.png.
 * Run with: mvn -q test -Dtest=StartHost [-Dreply=r=21]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

   @Test
   public void start() throws Exception {
      GatewayStandIn gateway = GatewayStandIn.start(System.getProperty("reply", "r=20"), 30180);
      try {
         PreferenceStore.putString(RuntimeEnvironment.getApplication(), "dd", "127.0.0.1");
         List<Activity> started = RobolectricHost.launch();
         Activity screen = started.get(started.size() - 1);
         System.out.println(RobolectricHost.describe(screen));
         File png = new File("target/start-screen.png");
         RobolectricHost.screenshot(screen, png);
         System.out.println("screenshot: " + png.getAbsolutePath());

         screen.findViewById(R.id.buttonStart).performClick();
         long end = System.currentTimeMillis() + 10000;
         while (gateway.requests.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
         }
         Intent next = RobolectricHost.awaitNextStartedActivity(3000);
         if (next != null) {
            System.out.println("then starts: " + next.getComponent().getShortClassName());
         }
         if (screen.isFinishing()) {
            System.out.println("finished with result " + shadowOf(screen).getResultCode());
         }
         Dialog dialog = ShadowDialog.getLatestDialog();
         if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("dialog: " + (message != null ? message.getText() : ""));
         }
      } finally {
         gateway.stop();
      }
   }
}
