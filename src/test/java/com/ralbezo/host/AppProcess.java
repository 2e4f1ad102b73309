package com.ralbezo.host;

import java.util.concurrent.locks.LockSupport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * The end of the app's process under the host. On the phone, Process.killProcess(myPid()) ends the
 * app's process and never returns. The host runs every test's app in one JVM, and the crash reporter
 * (ACRA) follows the kill with System.exit(10), which would end all of them. So the kill of the app's
 * own process is recorded as Robolectric records it (ShadowProcess.wasKilled), and the thread that
 * asked for it stops for good, as it would on the phone; the next test starts a new process.
 */
@Implements(android.os.Process.class)
public class AppProcess extends ShadowProcess {

   @Implementation
   protected static void killProcess(int pid) {
      ShadowProcess.killProcess(pid);
      while (pid == android.os.Process.myPid()) {
         LockSupport.park();
      }
   }
}
