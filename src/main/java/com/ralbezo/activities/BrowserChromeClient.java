/*
 * Tells BrowserActivity that a page finished loading by posting code 0 to its handler6 once
 * progress reaches 100; lower progress values are ignored.
 */
package com.ralbezo.activities;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserChromeClient extends  WebChromeClient {

	final BrowserActivity activity;
	BrowserChromeClient(BrowserActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onProgressChanged(WebView view, int newProgress) 
	{
		if (newProgress == 100)
		{
			Message msg = activity.handler6.obtainMessage(0);
			activity.handler6.sendMessage(msg);
		}
	}
	
}
