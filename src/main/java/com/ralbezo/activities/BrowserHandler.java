/*
 * Drives BrowserActivity's progress bar from messages on the UI thread. Code 0 hides it, code 1
 * hides it and shows the connection error dialog, and code 2 shows it.
 */
package com.ralbezo.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.ralbezo.R;

@SuppressWarnings("deprecation")
class BrowserHandler extends Handler
{
	final BrowserActivity activity;
	BrowserHandler(BrowserActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) 
	{
		switch(msg.what)
		{
		case 0:
			
			ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progress);
			bar.setVisibility(View.GONE);
			break;
		case 1:
			ProgressBar bar2 = (ProgressBar) activity.findViewById(R.id.progress);
			bar2.setVisibility(View.GONE);
			activity.errorMessage = activity.getString(R.string.response_ko_connection);
			activity.showErrorDialog();
			break;
		case 2:
			ProgressBar bar3 = (ProgressBar) activity.findViewById(R.id.progress);
			bar3.setVisibility(View.VISIBLE);
			break;
		// Any other code is ignored.
		default:
		}
	}
}
