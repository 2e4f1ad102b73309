package com.ralbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Process;

import com.ralbezo.host.RobolectricHost;
import com.ralbezo.util.AppContext;

import java.time.Duration;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class RalbezoApplicationTest {

   @Test
   public void startStoresTheApplicationContext() {
      Object app = RuntimeEnvironment.getApplication();
      assertSame(app, AppContext.getContext());
   }

   @Test
   public void startInitialisesAcraWithTheReportsCrashesConfig() {
      assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
      ACRAConfiguration config = ACRA.getConfig();
      assertEquals(ReportingInteractionMode.TOAST, config.mode());
      assertEquals(R.string.send_stacktrace_toast, config.resToastText());
      assertEquals("crash@reports.example", config.mailTo());
   }

   /** A background failure reaches ACRA, which reports it and ends the app's process; the host goes on. */
   @Test
   public void aBackgroundFailureIsReportedAndEndsTheAppsProcess() throws Exception {
      Thread failing = new Thread(() -> {
         throw new IllegalStateException("background failure");
      });
      failing.start();
      failing.join();
      // ACRA ends the process once its toast has shown for 3 s on the app's clock.
      RobolectricHost.await("the process to end", () -> {
         ShadowSystemClock.advanceBy(Duration.ofMillis(500));
         return ShadowProcess.wasKilled(Process.myPid());
      });
   }
}
