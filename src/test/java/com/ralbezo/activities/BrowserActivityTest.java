package com.ralbezo.activities;

import static com.ralbezo.host.RobolectricHost.app;
import static com.ralbezo.host.RobolectricHost.click;
import static com.ralbezo.host.RobolectricHost.dialogText;
import static com.ralbezo.host.RobolectricHost.openHub;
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
import com.ralbezo.host.RobolectricHost.Install;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Buy credit in the web shop. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

   @Rule
   public final Install install = new Install();

   @Test
   public void buyCreditOpensTheShopPage() throws Exception {
      RalbezoPreferencesActivity hub = openHub();
      click(hub, "buy_credit");
      Intent shop = shadowOf(hub).getNextStartedActivity();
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
      assertEquals(browser.getString(R.string.response_ko_connection), dialogText(browser));
      assertEquals(View.GONE, progress.getVisibility());
      shadowOf(page).setCanGoBack(true);
      browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
      assertEquals(1, shadowOf(page).getGoBackInvocations());
      assertFalse(browser.isFinishing());
   }
}
