/*
 * Waits for an activation SMS and confirms its code with the server. onCreate reads the phone
 * number, optional username and password, registers a receiver for incoming SMS and starts a
 * 30-second countdown. onSmsReceived extracts the code and sends an option packet. On code 20,
 * onResponse stores the account and finishes with result 330. The receiver is unregistered in
 * onDestroy, keeping registration and removal paired with the activity's life.
 */
package com.ralbezo.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.error.UnknownException;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;

import java.util.Hashtable;

public class InterceptConfirmationSmsDialogActivity extends GenericActivity implements ResponseListener {
	
	/**
	 * 30 000 ms in total with a tick every 1 000 ms, started at the end of onCreate.
	 */
	final CountDownTimer timeoutTimer = new InterceptCountdownTimer(this, 30000L, 1000L);
	
	String waitMessage;
	TextView waitingText;
	protected String phoneNumber;
	private String username;
	private String userPassword;
	private String smsCode;
	
	private BroadcastReceiver smsReceiver;
	
	/**
	 * Chooses which not-received text showSmsNotReceived shows; false unless the
	 * "alreadyValidAccount" extra sets it.
	 */
	private boolean alreadyValidAccount = false;
	
	
	public InterceptConfirmationSmsDialogActivity(){
		super(R.layout.waiting_sms, R.string.sending_sms_to);
	}
	
	protected void showSmsNotReceived(){

		int messageId = isAlreadyValidAccount()?
				R.string.error_sms_not_received_valid_account :
				R.string.error_sms_not_received_invalid_account;
		
		setContentView(R.layout.waiting_sms_error);
		TextView messageBody = (TextView)findViewById(R.id.errorText);
		messageBody.setText(messageId);
		((Button)findViewById(R.id.send_sms)).setOnClickListener(new InterceptConfirmOkListener(this));
		((Button)findViewById(R.id.ok)).setOnClickListener(new InterceptConfirmCancelListener(this));
	}

	protected boolean isAlreadyValidAccount(){
		return alreadyValidAccount;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// The stored phone is the default; a "number" extra, as sent by
		// EnterPasswordForLoginActivity.onCodeSent, replaces it.
		phoneNumber = PreferenceStore.getString(this, "ph", "");
		
		if(extras != null){
			if(extras.containsKey("alreadyValidAccount"))
				alreadyValidAccount = extras.getBoolean("alreadyValidAccount");
			if(extras.containsKey("number"))
				phoneNumber = extras.getString("number");

			if (extras.containsKey("username")) {
				username = extras.getString("username");
			}

			if (extras.containsKey("password")) {
				userPassword = extras.getString("password");
			}
		}
		
		//checks received sms
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		smsReceiver = new InterceptSmsReceiver(this);
		registerReceiver(smsReceiver, filter);
		
		//shows waiting dialog
		waitMessage = getString(R.string.wait_a_moment);
		setTitleText(getString(R.string.sending_sms_to, phoneNumber));
		waitingText = (TextView)findViewById(R.id.waitingText);
		
		timeoutTimer.start();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	@Override
	public void onResponse(ServerResponse serverResponse, String smsCode) {
		
		int responseCode = serverResponse.getCode();
		serverResponse.storeGmValue();
		switch (responseCode) {
			case 20:
				
				PreferenceStore.putInt(this, "as", 5);

				String insertedMobilePhone = PreferenceStore.getString(this, "ph", "");
				// Without a username the login becomes "+" and the stored phone, so "391234" gives
				// "+391234".
				if(Util.isEmpty(username)){
					PreferenceStore.putString(this, "us", "+" + insertedMobilePhone);
				}else{
					PreferenceStore.putString(this, "us", username);
				}
				
				// Saves the field filled in onSmsReceived; the smsCode parameter shadows it and is
				// not what gets stored.
				PreferenceStore.savePassword(this, this.smsCode);
				
				Hashtable<String, String> params = serverResponse.getParams();
				if(params != null){
					// Server params may replace the phone ("p") and dial prefix ("d"); a prefix
					// "39" is stored as "0039", and empty values keep the old ones.
					String phoneNumber = params.get("p");
					String prefix = params.get("d");

					if(!Util.isEmpty(phoneNumber)){
						PreferenceStore.putString(this, "ph", phoneNumber);
					}
					if(!Util.isEmpty(prefix)){
						PreferenceStore.putString(this, "dp", "00" + prefix);
					}					
					
				}
				
				PreferenceStore.putBoolean(this, "ujr", true);
				
				setResult(330);
				finish();
				break;
			default:
				errorMessage = serverResponse.getErrorMessage(null);
				showErrorDialog();
				break;
		}
	}

	public void onSmsReceived(String smsBody){
		
		try {
			// The field is set before sending so onResponse saves the same code; an SMS with no
			// code is ignored.
			this.smsCode = Util.extractActivationCode(smsBody);
			sendCodeVerification(smsCode);
		} catch (UnknownException e1) {}
	}
	
	@Override
	protected void initLayout() {
		// Ignores layoutResId and uses the dialog title layout, which setTitleText writes into
		// regardless of titleResId.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.waiting_sms);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.dialog_custom_title);
	}
	
	@Override
	protected void setTitleText(String string) {
		((TextView)findViewById(R.id.dialog_custom_title_text)).setText(string);
	}
	
	
	private void sendCodeVerification(String code){
		
		Payload loginPayload = PacketFactory.createOptionPacket(code, true, null);
		if(requestSender == null){
			requestSender = RequestSender.getInstance();
		}
		requestSender.send(loginPayload, this, false, false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// 332 is set before default handling so the caller sees it when back closes the
			// dialog.
			setResult(332);
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
