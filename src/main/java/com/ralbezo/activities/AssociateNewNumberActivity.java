/*
 * Shows the phone number stored under "np" and lets the user send the header packet to it by SMS
 * again, or leave. sendSms registers a receiver for "SMS_SENT", splits the header with SmsManager,
 * and sends every part with the same sent PendingIntent. partCount and sentPartCount are
 * package-visible and reset on every send. onDestroy unregisters the receiver if one was
 * registered.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;

import java.util.ArrayList;

public class AssociateNewNumberActivity extends GenericActivity {
	private BroadcastReceiver sentReceiver;
	private String phoneNumber;
	int partCount, sentPartCount;

	
	public AssociateNewNumberActivity() {
		super(R.layout.associate_new_number, R.string.associate_new_number_title);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView labelTxt = (TextView)findViewById(R.id.associate_new_number_label);
		// The default string is used only when no "np" preference is stored.
		phoneNumber = PreferenceStore.getString(this, "np", "390000000000");
		labelTxt.setText(getString(R.string.associate_new_number_text, Util.formatPhoneNumber(phoneNumber) ));
		
		// retry sending sms
		Button retryBtn = (Button)findViewById(R.id.associate_new_number_button);
		retryBtn.setOnClickListener(new AssociateNumberRetryListener(this));
		
		// continue with near-configuration process
		Button backBtn = (Button)findViewById(R.id.back);
		backBtn.setOnClickListener(new AssociateNumberFinishListener(this));
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case 1:
			AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
			builder4.setTitle(R.string.info);
			builder4.setMessage(R.string.associate_new_number_ok);
			builder4.setPositiveButton(R.string.ok, new AssociateNumberDismissListener(this));
			dialog = builder4.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// The receiver exists only after sendSms has run; unregistering a receiver that was never
		// registered throws.
		if (sentReceiver != null)
			unregisterReceiver(sentReceiver);
		super.onDestroy();
	}	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case 1:
			((AlertDialog) dialog).setMessage(getString(R.string.associate_new_number_ok));
			break;
		}
	}

	/**
	 * Sends the header packet by SMS to the configured number.
	 */
	protected void sendSms() {
		Context ctx = this;
		// A single PendingIntent with the fixed action "SMS_SENT" serves every part, so each
		// part's sent report arrives as the same broadcast.
		PendingIntent sentPi = PendingIntent.getBroadcast(ctx, 0,
				new Intent("SMS_SENT"), 0);

		sentReceiver = new AssociateNumberSmsReceiver(this);
		
		showProgress(ctx.getString(R.string.send_data));
		
		String destinazione = Util.toDialableNumber(phoneNumber);				

		// Registered before sending, so that no sent report can arrive before the receiver is in
		// place.
		ctx.registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
		
		String corpoMsg = PacketFactory.buildHeaderString();
		
		// the message is divided into parts, each with its own sent-report
		SmsManager sms = SmsManager.getDefault();
		ArrayList<String> messages = sms.divideMessage(corpoMsg);
		// Example: a header split into 3 parts gives partCount 3, sentPartCount 0 and a list
		// holding 3 references to sentPi.
		partCount = messages.size();
		sentPartCount = 0;
		ArrayList<PendingIntent> sentIntentsList = new ArrayList<PendingIntent>();
		for (int i=0; i<partCount; i++) {
			sentIntentsList.add(sentPi);
		}
		sms.sendMultipartTextMessage(destinazione, null, messages, sentIntentsList, null);		
    
	}
}
