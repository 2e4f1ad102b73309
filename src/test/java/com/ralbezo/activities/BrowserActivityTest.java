package com.ralbezo.activities;

import static com.ralbezo.activities.RalbezoPreferencesActivityTest.app;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.click;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.dialogText;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.freshPreferences;
import static com.ralbezo.activities.RalbezoPreferencesActivityTest.openHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralbezo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 24: buy credit in the web shop. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

   private ActivityController<RalbezoPreferencesActivity> hub;

   @Before
   public void setUp() throws Exception {
      freshPreferences();
   }

   @After
   public void tearDown() throws Exception {
      if (hub != null) {
         hub.pause().stop().destroy();
      }
      freshPreferences();
   }

   @Test
   public void buyCreditOpensTheShopPage() throws Exception {
      hub = openHub();
      click(hub.get(), "buy_credit");
      Intent shop = shadowOf(hub.get()).getNextStartedActivity();
      BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shop).setup().get();
      assertEquals(browser.getString(R.string.buy_credit), ((TextView) browser.findViewById(R.id.title)).getText().toString());
      WebView page = browser.findViewById(R.id.webview);
      assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("/shopping/index/buy-recharge/?p="));
      assertTrue(page.getSettings().getJavaScriptEnabled());
      View progress = browser.findViewById(R.id.progress);
      assertEquals(View.VISIBLE, progress.getVisibility());
      shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(View.GONE, progress.getVisibility());
   }

   @Test
   public void linksLoadInsideBackStepsThroughThemAndLoadErrorsAreReported() throws Exception {
      Intent shop = new Intent(app(), BrowserActivity.class).putExtra("url", "http://shop.example/");
      BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shop).setup().get();
      assertEquals(browser.getString(R.string.browser), ((TextView) browser.findViewById(R.id.title)).getText().toString());
      WebView page = browser.findViewById(R.id.webview);
      View progress = browser.findViewById(R.id.progress);
      progress.setVisibility(View.GONE);
      assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://shop.example/pay"));
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("http://shop.example/pay", shadowOf(page).getLastLoadedUrl());
      assertEquals(View.VISIBLE, progress.getVisibility());
      shadowOf(page).getWebViewClient().onReceivedError(page, -2, "unreachable", "http://shop.example/pay");
      assertEquals(browser.getString(R.string.response_ko_connection), dialogText());
      assertEquals(View.GONE, progress.getVisibility());
      shadowOf(page).setCanGoBack(true);
      browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertEquals(1, shadowOf(page).getGoBackInvocations());
      assertFalse(browser.isFinishing());
   }
}
