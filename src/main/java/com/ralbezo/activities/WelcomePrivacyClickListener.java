/*
 * Opens the privacy page through the welcome activity's openUrl, choosing the Italian page when
 * Util.isItalian is true and the international page otherwise.
 */
package com.ralbezo.activities;

import android.view.View;

import com.ralbezo.util.Util;

class WelcomePrivacyClickListener implements View.OnClickListener
{
	final WelcomeActivity activity;

	WelcomePrivacyClickListener(WelcomeActivity activity)
	{
		this.activity = activity;
	}
	public void onClick(View v) 
	{
		String url;
		if (Util.isItalian())
			url = "http://www.privacy-it.example/index/privacy/m/e/";
		else
			url = "http://www.privacy-intl.example/index/privacy/";
		activity.openUrl(url);
	}
}
