package com.ralbezo;

import android.app.Application;

import com.ralbezo.util.AppContext;

import org.acra.ReportingInteractionMode;
import org.acra.c.a;

/**
 * Application instance
 */
@a(a = "", c = ReportingInteractionMode.TOAST, n = R.string.send_stacktrace_toast, x = "crash@reports.example")
public class RalbezoApplication extends
      Application {

   @Override
   public void onCreate() {
      // The context is stored first, so anything reading AppContext after this finds it set.
      AppContext.setContext(this);
      super.onCreate();
   }
}
