/*
 * Forwards WebView page events to the browser activity's handler6: message 2 when a link is taken
 * over and loaded, and message 1 when loading fails.
 */
package com.ralbezo.activities;

import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrowserWebViewClient extends WebViewClient
{
    final BrowserActivity activity;
    
    BrowserWebViewClient(BrowserActivity activity)
    {
        this.activity = activity;
    }
    
    /**
     * Message 2 is queued before loadUrl runs. Returning true tells the WebView the URL was
     * handled here, so only this explicit load happens.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    { 
        Message msg = this.activity.handler6.obtainMessage(2);
        this.activity.handler6.sendMessage(msg);
        view.loadUrl(url);
        return true;
    }
  
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        Message msg = this.activity.handler6.obtainMessage(1);
        this.activity.handler6.sendMessage(msg);
    }
}
