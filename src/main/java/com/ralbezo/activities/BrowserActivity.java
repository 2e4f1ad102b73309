/*
 * Shows a web page inside the app. The URL and an optional window title come from the launching
 * intent's extras. JavaScript is enabled, a progress bar is shown while loading, and page and
 * chrome events go to their own client classes. The back key walks back through the page history
 * before it closes the activity.
 */
package com.ralbezo.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ralbezo.R;

public class BrowserActivity extends GenericActivity {

	WebView	webView;
	String	url;
	String windowTitle;

	Handler handler6 = new BrowserHandler(this);

	public BrowserActivity() {
		super(R.layout.browser, R.string.browser);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the intent to carry extras with a "url" entry; "windowTitle" may be missing,
		// and the default title is then kept.
		Bundle parsObj = this.getIntent().getExtras();
		url = parsObj.getString("url");
		windowTitle = parsObj.getString("windowTitle");
		if(windowTitle != null){
			this.setTitleText(windowTitle);
		}
		webView = (WebView)findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		((ProgressBar) findViewById(R.id.progress)).setVisibility(View.VISIBLE);
		webView.setWebViewClient(new BrowserWebViewClient(this));
		webView.setWebChromeClient(new BrowserChromeClient(this));
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled;
		// Only when the WebView has history does back go to the previous page; otherwise the
		// default handling closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

}
