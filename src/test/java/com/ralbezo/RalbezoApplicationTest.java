package com.ralbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ralbezo.util.AppContext;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
