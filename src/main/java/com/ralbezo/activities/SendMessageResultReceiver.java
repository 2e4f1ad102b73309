/*
 * Receives SMS send results for SendMessageActivity and turns them into ServerResponse codes
 * passed to onResponse.
 */
package com.ralbezo.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.ralbezo.net.ServerResponse;

class SendMessageResultReceiver extends BroadcastReceiver
{
	final SendMessageActivity activity;
	SendMessageResultReceiver(SendMessageActivity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		ServerResponse response = new ServerResponse();
		// RESULT_OK only counts a sent part, and code 22 is reported when partIndex reaches
		// partCount; for a 3-part message, that is the third success. Radio off maps to 1001, no
		// service to 1000, and any other result to 70, each reported at once.
		switch (this.getResultCode())
		{
		case Activity.RESULT_OK:
			activity.partIndex++;
			if (activity.partIndex == activity.partCount)
			{
				response.setCode(22);
				activity.onResponse(response, "");
			}
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			response.setCode(1001);
			activity.onResponse(response, "");
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			response.setCode(1000);
			activity.onResponse(response, "");
			break;
		default:
			response.setCode(70);
			activity.onResponse(response, "");
			break;
		}
	}
	
}
