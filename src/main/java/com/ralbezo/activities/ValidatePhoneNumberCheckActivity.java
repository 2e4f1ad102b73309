package com.ralbezo.activities;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Waits for the server to confirm the phone number. It polls the validation state on a timer and
 * also lets the user check or resend by hand.
 */
public class ValidatePhoneNumberCheckActivity extends GenericActivity implements ResponseListener{
	public static final String CLASS_NAME = ValidatePhoneNumberCheckActivity.class.getCanonicalName();
	
	//SMSSENT
	private BroadcastReceiver smsSentReceiver;
	protected int sentPartIndex;
	protected int sentPartCount;
	
	/**
	 * Type 0 goes on to the backup wizard on success and finishes on codes 124 and 61. Type 1
	 * finishes only on success. Other values never finish from a response.
	 */
	int type = 0;

	private String countryCode;
	private String operatorCode;
	private String phoneNumber;
	/**
	 * When set, any response other than 20 ends polling with the failure dialog.
	 */
	protected boolean waitingForResult;
	private Payload validationRequest;

	private Timer pollingTimer;


	private boolean autoStartCheck;


	/**
	 * Compared with 5 in onResponse. At that count, a reply other than 20 stops polling.
	 */
	int pollCount = 0;

	public ValidatePhoneNumberCheckActivity() {
		super(R.layout.validate_phone_number_check, R.string.validate_phone_number_title);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Polling starts by default. The auto_start_check extra can turn it off, leaving only the
		// manual check button.
		this.autoStartCheck = true;
		boolean show_alt_summary=false;
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			if(extras.containsKey("auto_start_check")) this.autoStartCheck = extras.getBoolean("auto_start_check");
			if(extras.containsKey("show_summary_with_instruction")) show_alt_summary=extras.getBoolean("show_summary_with_instruction");
			if(extras.containsKey("type")) type = extras.getInt("type");
		}
		
		/*buttons*/
		Button checkBtn = (Button) findViewById(R.id.check_sms_btn);
		checkBtn.setOnClickListener(new CheckSmsClickListener(this));

		Button resendBtn = (Button) findViewById(R.id.resend_validate_sms_btn);
		resendBtn.setOnClickListener(new ValidateClickListener(this));

		// First time or unknown parameter
		countryCode = PreferenceStore.getString(this, "us", "");

		// First time or unknown operator code
		operatorCode = PreferenceStore.getPassword(this);


		// First time or unknown parameter
		phoneNumber = PreferenceStore.getString(this, "np", "390123456789");

		boolean sendFlag = PreferenceStore.getBoolean(this, "ssu", false);
		// Built once from the stored values and reused for every poll.
		validationRequest = PacketFactory.createStatePacket(countryCode, sendFlag, operatorCode);

		if(autoStartCheck){
			startPollingTimer();
			showCheckingLayout();
		}
		
		if(show_alt_summary){
			TextView summary = (TextView)findViewById(R.id.validate_phone_number_check_text);
			phoneNumber = PreferenceStore.getString(this, "np","390123456789");
			summary.setText(getString(R.string.validate_phone_check_text_alternative, Util.formatPhoneNumber(phoneNumber)));
		}
		
	}

	private void showCheckingLayout() {
		LinearLayout layoutNotChecking = (LinearLayout) findViewById(R.id.validation_phone_check_text);
		layoutNotChecking.setVisibility(LinearLayout.GONE);
		LinearLayout layoutChecking = (LinearLayout) findViewById(R.id.validation_phone_check_background_text);
		layoutChecking.setVisibility(LinearLayout.VISIBLE);
	}

	private void showCheckFailedDialog() {
		// May be reached from callbacks off the UI thread, so the dialog is posted to it.
		this.runOnUiThread(new CheckFailedRunnable(this));
	}

	/**
	 * Cancel the validation
	 */
	protected void cancelValidation() {
		setResult(25);
		finish();
	}

	/**
	 * Start the Timer and shows the progress dialog to let the user know what
	 * is going on...
	 */
	final void startPollingTimer(){
		showProgressResource(R.string.verifying_check_sms);
		pollingTimer = new Timer();
		// The first poll comes after 10 s, then one every 9 s at a fixed rate. The task runs on
		// the Timer thread, not the UI thread.
		pollingTimer.scheduleAtFixedRate(new RetryCountTask(this), 10000, 9000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the backup wizard. If it returns 100 this screen also finishes with 100;
		// any other result leaves it open.
		if(requestCode==0){
			if (resultCode == 100) {
				setResult(100);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sends the validation state request to the server.
	 */
	final void sendValidationRequest(){
		// The sender is fetched on first use and then reused.
		if(requestSender == null){
			requestSender = RequestSender.getInstance();	
		}
		requestSender.send(validationRequest, this, false, false);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog stops polling and the pending request, then reports
		// failure.
		if (dialog == progressDialog) {
			if (pollingTimer != null) {
				pollingTimer.cancel();
			}
			requestSender.cancel();
			showCheckFailedDialog();
		}
		super.onCancel(dialog);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops the timer before leaving so that no poll fires after the screen has finished.
			if (pollingTimer != null) {
				pollingTimer.cancel();
			}
			cancelValidation();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onResponse(ServerResponse response, String payload) {
		int code = response.getCode();
		// in case of timer expired
		if ((pollCount == 5 || this.waitingForResult) && code!=20) {
			stopPollingTimer();
			showCheckFailedDialog();
		}
		if (code == 20){
			stopPollingTimer();
			switch(type){
			case 0:
				//update the phone number
				String validatedPhoneNumber = "+"+response.getParams().get("p");
				boolean isSmsUnicode = PreferenceStore.getBoolean(this,
						"ssu", false);
				if(!isSmsUnicode) PreferenceStore.putString(this, "us", validatedPhoneNumber);
				String gm = (String) response.getParams().get("g");
				// parseInt throws if g is present but not an integer.
				if(gm!=null) PreferenceStore.putInt(this, "gm", Integer.parseInt(gm));
				// Result 100 is set now, but the screen finishes only when the wizard returns 100.
				PreferenceStore.putInt(this, "as", 5);
				setResult(100);
				Intent backActivityIntent = new Intent(this, BackupAddressBookWizard.class); 
				startActivityForResult(backActivityIntent,0);
				break;
			case 1:
				PreferenceStore.putInt(this, "as", 100);
				setResult(100);
				finish();
				break;
			}
			
		} else if(code==124){
			stopPollingTimer();
			finishWithManualCode();

		} else if(code==61){
			stopPollingTimer();
			finishWithRetryCode();
		}
	}

	/**
	 * Only type 0 finishes here. Other types keep the screen open.
	 */
	private void finishWithRetryCode() {
		switch(type){
		case 0:
			setResult(124);
			finish();
			break;
		}
	}

	private void finishWithManualCode() {
		switch(type){
		case 0:
			setResult(61);
			finish();
			break;
		}
	}

	/**
	 * Also dismisses progress. A cancelled Timer cannot be rescheduled, which is why
	 * startPollingTimer always creates a new one.
	 */
	private void stopPollingTimer() {
		dismissProgress();
		if(pollingTimer!=null) pollingTimer.cancel();
	}

	/**
	 * Send the Request to the server.
	 * Creates the message using the {@link PacketFactory} and sends it using {@link SmsManager}.
	 * This method start a Progress dialog so the user knows the request is in progress.
	 */
	protected void sendCheckSms(){
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
				new Intent("SMS_SENT"), 0);
		smsSentReceiver = new SmsSentReceiver(this);
		showProgress(getString(R.string.send_data));
		String stringPhoneNumber = Util.toSmsAddress(phoneNumber);

		// Registered before sending, so the SMS_SENT broadcast is caught.
		this.registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
		boolean ssu = PreferenceStore.getBoolean(this, "ssu", false);
		String text = PacketFactory.buildSignedStringFlagged("mob", countryCode, operatorCode, ssu);
		SmsManager sms = SmsManager.getDefault();
		ArrayList<String> parts = sms.divideMessage(text);
		sentPartCount=parts.size();
		sentPartIndex=0;
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(); 
        for (int i = 0; i < sentPartCount; i++) { 
            sentIntents.add(sentPI);
        }
		sms.sendMultipartTextMessage(stringPhoneNumber, null, parts, sentIntents, null);
	}


}
