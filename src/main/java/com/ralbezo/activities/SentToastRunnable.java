package com.ralbezo.activities;

import com.ralbezo.net.ServerResponse;

/**
 * Shows a send result once the progress dialog is gone.
 */
class SentToastRunnable implements Runnable {

	private final ServerResponse response;
	final SendMessageActivity activity;
	SentToastRunnable(SendMessageActivity activity, ServerResponse resp)
	{
		this.activity = activity;
		this.response = resp;
	}
	public void run() 
    {
    	// The progress is dismissed first so the result text is not hidden behind it.
    	activity.dismissProgress();
    	activity.showNotSentToast(response.getErrorMessage(null));    
    }
}
