package com.ralbezo.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start under Robolectric: Robolectric has already created the manifest's
 * application; this starts the MAIN/LAUNCHER activity by its intent and then every activity the
 * app starts in turn, as Android would, and reads what the screen shows.
 */
public final class RobolectricHost {

   private RobolectricHost() {
   }

   /** Starts the launcher activity and follows the app's own starts; the last one is in front. */
   public static List<Activity> launch() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
      ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
      launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
      List<Activity> started = new ArrayList<Activity>();
      started.add(start(launcher));
      Intent next;
      while ((next = awaitNextStartedActivity(5000)) != null) {
         started.add(start(next));
      }
      return started;
   }

   @SuppressWarnings("unchecked")
   private static Activity start(Intent intent) throws Exception {
      Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      return Robolectric.buildActivity(type, intent).setup().get();
   }

   /** Runs the main looper until the app starts an activity, or the time is up (null). */
   public static Intent awaitNextStartedActivity(long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      Application app = RuntimeEnvironment.getApplication();
      Intent next;
      while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(20);
      }
      return next;
   }

   /** The window title and every visible text of the screen, one a line. */
   public static String describe(Activity activity) {
      StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "] " + activity.getTitle() + "\n");
      collectTexts(activity.getWindow().getDecorView(), out);
      return out.toString();
   }

   private static void collectTexts(View view, StringBuilder out) {
      if (view.getVisibility() != View.VISIBLE) {
         return;
      }
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
         out.append(((TextView) view).getText()).append('\n');
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), out);
         }
      }
   }

   /** Draws the screen into a PNG file. */
   public static void screenshot(Activity activity, File file) throws Exception {
      View root = activity.getWindow().getDecorView();
      Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      try (OutputStream png = new FileOutputStream(file)) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
      }
   }
}
