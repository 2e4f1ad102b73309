/*
 * Receives SMS broadcasts for the confirmation screen. It joins the bodies of every PDU in the
 * intent into one string and hands that string to the activity's onSmsReceived.
 */
package com.ralbezo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

class InterceptSmsReceiver extends BroadcastReceiver {

	final InterceptConfirmationSmsDialogActivity activity;
	InterceptSmsReceiver(InterceptConfirmationSmsDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		Object[] pdusObj = (Object[]) bundle.get("pdus"); // pickup received sms
		SmsMessage[] messages = new SmsMessage[pdusObj.length];
		StringBuffer sb = new StringBuffer();

		// A long SMS can arrive as several PDUs, so appending their bodies in array order rebuilds
		// the full text.
		for (int i = 0; i < pdusObj.length; i++) {
			messages[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]); // put
																			// sms
																			// pickups
																			// inside
																			// array
			sb.append(messages[i].getDisplayMessageBody());
		}

		activity.onSmsReceived(sb.toString());
	}
}
