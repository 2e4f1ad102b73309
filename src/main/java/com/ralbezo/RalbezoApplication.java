/*
 * Start-up for the whole process: stores this application in AppContext before the base onCreate
 * runs, then starts ACRA, which reports crashes as the annotation configures, showing a toast to
 * the user.
 */
package com.ralbezo;

import android.app.Application;

import com.ralbezo.util.AppContext;

import org.acra.ReportingInteractionMode;
import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Application instance
 */
@ReportsCrashes(formKey = "", mode = ReportingInteractionMode.TOAST, resToastText = R.string.send_stacktrace_toast, mailTo = "crash@reports.example")
public class RalbezoApplication extends
      Application {

   @Override
   public void onCreate() {
      AppContext.setContext(this);
      super.onCreate();
      ACRA.init(this);
   }
}
