package com.ralbezo.activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;

import java.util.ArrayList;

/**
 * Activity used to send the validation message to the server
 */
@SuppressWarnings("deprecation")
public class ValidatePhoneNumberActivity extends GenericActivity {

	//SMSSENT
	private BroadcastReceiver smsSentReceiver;
	/**
	 * Reset to 0 and to the part count on every send.
	 */
	int sentPartIndex;
	int sentPartCount;
	
	private String countryCode;
	private String phoneNumber;
	private String operatorCode;
	/**
	 * Defaults to 1. Types 2 and 3 switch the summary text, and type 3 also changes the state
	 * written in openCheckActivity.
	 */
	private int type = 1;
	
	private static final String CLASS_NAME = ValidatePhoneNumberActivity.class
			.getCanonicalName();

	public ValidatePhoneNumberActivity() {
		super(R.layout.validate_phone_number, R.string.validate_phone_number_title);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// First time or unknown parameter
		countryCode = PreferenceStore.getString(this, "us", "");

		// First time or unknown parameter
		operatorCode = PreferenceStore.getPassword(this);
		
		//UI update, set the phone number on the screen
		int hint_summary= R.string.validate_phone_number_summary_from_reg;
		Bundle extras = getIntent().getExtras();
		// Without extras the registration summary and type 1 are kept. show_alt_summary selects
		// the login text whatever the type.
		if(extras != null){
			if(extras.containsKey("type")){
				type = extras.getInt("type");
				if(type == 2 || type == 3) hint_summary= R.string.validate_phone_number_summary_from_login;
			}
			if(extras.containsKey("show_alt_summary")) hint_summary= R.string.validate_phone_number_summary_from_login;
		}
		TextView summary = (TextView)findViewById(R.id.validate_phone_nunber_text);
		// This default is used only when nothing is stored under np.
		phoneNumber = PreferenceStore.getString(this, "np","390123456789");
		summary.setText(getString(hint_summary, Util.formatPhoneNumber(phoneNumber)));
		
		// Button listener
		Button sendValidation = (Button) findViewById(R.id.validate_btn);
		sendValidation.setOnClickListener(new ValidateClickListener2(this));
	}

	/**
	 * Cancel the validation
	 */
	protected void cancelValidation() {
		// Result 25 is what the caller receives on cancel, including through the back key.
		setResult(25);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The receiver exists only after a validation SMS was sent, so it may still be null here.
		if(smsSentReceiver!=null){
			unregisterReceiver(smsSentReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Send the Request to the server.
	 * Creates the message using the {@link PacketFactory} and sends it using {@link SmsManager}.
	 * This method start a Progress dialog so the user knows the request is in progress.
	 */
	protected void sendValidationSms(){
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
				new Intent("SMS_SENT"), 0);
		smsSentReceiver = new ValidationReceiver(this);
		showProgress(getString(R.string.send_data));
		String stringPhoneNumber = Util.toSmsAddress(phoneNumber);

		// Registered before sending, so the SMS_SENT broadcast cannot arrive before anyone
		// listens.
		this.registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
		boolean ssu = PreferenceStore.getBoolean(this, "ssu", false);
		String text = PacketFactory.buildSignedStringFlagged("mob", countryCode, operatorCode, ssu);
		SmsManager sms = SmsManager.getDefault();
		ArrayList<String> parts = sms.divideMessage(text);
		sentPartCount=parts.size();
		sentPartIndex=0;
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(); 
        for (int i = 0; i <sentPartCount; i++) { 
            sentIntents.add(sentPI);
        }
		sms.sendMultipartTextMessage(stringPhoneNumber, null, parts, sentIntents, null);
	}

	/**
	 * Move to the next activity
	 */
	final void openCheckActivity(){
		Intent activityIntent = new Intent(this, ValidatePhoneNumberCheckActivity.class);
		// Type 3 stores state 303 and tells the check screen to use type 1. Every other type
		// stores 302.
		if(type == 3){
			PreferenceStore.putInt(this, "as", 303);
			activityIntent.putExtra("type", 1);
		}else{
			PreferenceStore.putInt(this, "as", 302);
		}
		startActivityForResult(activityIntent,1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the check screen's result is passed on. This screen then closes so its caller sees
		// that same code.
		if(requestCode==1){
			setResult(resultCode);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancelValidation();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}


}
