package com.ralbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbezo.host.RobolectricHost;
import com.ralbezo.prefs.PreferenceStore;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.AdServerStandIn;

/**
 * At stage 100 the AdWhirl banner of the conversation list runs MiteRixAdapter first, whose
 * MiteRixAdView loads and shows the ad server's banner; a tap opens the ad's click page. INTERNET is
 * granted as the manifest asks, because the SDK checks it.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

   @Test
   public void stageHundredShowsTheAdServersBanner() throws Exception {
      int port = AdServerStandIn.configuredPort();
      HttpServer adServer = AdServerStandIn.start(port);
      try {
         Activity main = launchAtStageHundred();
         assertEquals(RalbezoActivity.class, main.getClass());
         assertEquals(View.VISIBLE, main.findViewById(R.id.adViewContainer).getVisibility());
         ImageView banner = awaitBannerImage((ViewGroup) main.findViewById(R.id.ad), 10000);
         assertNotNull("no banner shown", banner);
         Bitmap image = ((BitmapDrawable) banner.getDrawable()).getBitmap();
         assertEquals(300, image.getWidth());
         assertEquals(40, image.getHeight());

         View button = (View) banner.getParent();
         button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
         button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
         Intent browser = awaitStartedActivity(5000);
         assertNotNull("the click opened nothing", browser);
         assertEquals(Intent.ACTION_VIEW, browser.getAction());
         assertTrue(browser.getDataString(), browser.getDataString().startsWith("http://127.0.0.1:" + port + "/miterix/Click/"));
      } finally {
         adServer.stop(0);
      }
   }

   /** MiteRixAdView's load fails (nothing listens on the ad server's port); its adapter rolls over, and so do Smaato's and AdMarvel's. */
   @Test
   public void withoutTheAdServerTheBannerRollsOverToSmaatoThenAdMarvel() throws Exception {
      ViewGroup adLayout = (ViewGroup) launchAtStageHundred().findViewById(R.id.ad);
      long end = System.currentTimeMillis() + 10000;
      while (ShadowLog.getLogsForTag("AdWhirl SDK").size() < 3 && System.currentTimeMillis() < end) {
         idle();
      }
      List<String> reports = new ArrayList<String>();
      for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdWhirl SDK")) {
         reports.add(item.msg);
      }
      assertEquals(Arrays.asList("Miterix failure", "Smaato failure", "AdMarvel failure, reason: NO_AD_FOUND"), reports);
      assertEquals(0, adLayout.getChildCount());
   }

   /** The normal start (stage 100, country already detected) from the launcher; the conversation list is in front. */
   private static Activity launchAtStageHundred() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
      PreferenceStore.putInt(app, "as", 100);
      PreferenceStore.putInt(app, "un", 1);
      List<Activity> started = RobolectricHost.launch();
      return started.get(started.size() - 1);
   }

   private static ImageView awaitBannerImage(ViewGroup adLayout, long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      ImageView image;
      while ((image = shownImage(adLayout)) == null && System.currentTimeMillis() < end) {
         idle();
      }
      return image;
   }

   private static Intent awaitStartedActivity(long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      Intent next;
      while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
         idle();
      }
      return next;
   }

   /** Lets the app's threads work while the main looper runs its animations and delayed posts. */
   private static void idle() throws InterruptedException {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
   }

   private static ImageView shownImage(View view) {
      if (view.getVisibility() != View.VISIBLE) {
         return null;
      }
      if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
         return (ImageView) view;
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = shownImage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }
}
