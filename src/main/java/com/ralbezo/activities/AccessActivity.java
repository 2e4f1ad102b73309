/*
 * Sign-in flow: sendAccessRequest sends the normalized phone number through RequestSender with
 * this activity as the ResponseListener. onResponse turns the reply into a verificationMode,
 * stores the user id or number under preference "us", and starts the ServicesUpdater service.
 * Before that service starts, its response is handed to an UpdateServicesReceiver that is
 * registered only between onResume and onPause. Errors set errorMessage and post message 1 to
 * handler3, and submitPhoneNumber posts 2 or 3. startVerification opens the activity chosen by
 * verificationMode, and onActivityResult maps sub-activity results onto this activity's own
 * result.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.broadcastrcv.UpdateServicesReceiver;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.error.MessageException;
import com.ralbezo.net.Payload;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.services.ServicesUpdater;
import com.ralbezo.util.Util;

import java.util.Hashtable;

/**
 * Sign-in screen: sends the phone number to the server and starts the verification
 */
public class AccessActivity extends GenericActivity implements ResponseListener {
	private static final String TAG3 = AccessActivity.class.getCanonicalName();

	/**
	 * Gets message 1 after any error, and message 2 or 3 from submitPhoneNumber depending on
	 * verificationMode.
	 */
	private Handler handler3 = new AccessMessageHandler(this);


	// the phone number entered by the user
	private String phoneNumber;
	// the user id returned by the server
	private String userId;

	// -1 until the server answers; 0 leads to SMS interception, any other value to the password request
	private int verificationMode = -1;

	Spinner countryCodeSpinner;

	public AccessActivity(){
		super(R.layout.access, R.string.signin);
	}


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		countryCodeSpinner = (Spinner) findViewById(R.id.country_code);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.country_code, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countryCodeSpinner.setAdapter(adapter);
		// A caller can preselect a country through the "countryCodeIndex" extra; without it, index
		// 0 is selected.
		if (getIntent()!=null){
			int countryCodeIndex = getIntent().getIntExtra("countryCodeIndex", 0);
			countryCodeSpinner.setSelection(countryCodeIndex);
		}

		Button sendButton = (Button) findViewById(R.id.send_button);

		sendButton.setOnClickListener(new AccessSendClickListener(this));

		TextView clickableTextView = (TextView) findViewById(R.id.already_ralbezo_user);
		clickableTextView.setOnClickListener(new AccessLoginClickListener(this));
		clickableTextView.setText(Html.fromHtml(getString(R.string.access_click_here_already_ralbezo_user)));

	}
	
	/**
	 * Reads phoneNumber, so setPhoneNumber must run first. The RequestSender singleton is fetched
	 * only if none is set yet, and the reply arrives in onResponse. onActivityResult also calls
	 * this again on result 334.
	 */
	final void sendAccessRequest(){
		Payload packet = PacketFactory.createNormalizedPacket(phoneNumber);
		errorMessage = null; // clear any previous error

		if(requestSender == null)
			requestSender = RequestSender.getInstance();

		showProgress(getString(R.string.access_sending_data));
		requestSender.send(packet, AccessActivity.this, false, false);
	}

    /**
     * Stops listening for update notifications while paused
     */
	@Override
	protected void onPause(){
		// Pairs with the registration in onResume; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(updateReceiver);
		super.onPause();
    }

    
    private UpdateServicesReceiver updateReceiver;
    
    /**
     * When on resume register the notification handler
     */
    @Override
    protected void onResume() {
            IntentFilter filter = new IntentFilter("com.ralbezo.notifyUpdateServicesCompleted");            
            // A new receiver is built on every resume and kept in updateReceiver, which
            // startUpdateService hands the response; the field is null before the first onResume.
            updateReceiver = new UpdateServicesReceiver(AccessActivity.this);
            registerReceiver(updateReceiver, filter);
            super.onResume();
    }


	/**
	 * Validation runs before the assignment, so an invalid number throws MessageException and
	 * keeps the previous value; null skips validation and clears the field.
	 */
	public void setPhoneNumber(String phoneNumber) throws MessageException {
		if (phoneNumber != null)
			Util.validate(phoneNumber);
		this.phoneNumber = phoneNumber;
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back consumes the key and finishes with result 25, the same code onActivityResult
		// forwards from request 1.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(25);
    		finish();			
    		return true;
    	}
    	return super.onKeyDown(keyCode, msg);
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch(id) {
			case 0:
				builder = new AlertDialog.Builder(AccessActivity.this);
				builder.setTitle(R.string.error);
				builder.setMessage(errorMessage);
				dialog =  createDialog(builder);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch(id) {
        case 0:
                AlertDialog alertDialog = (AlertDialog) dialog;
                // onCreateDialog runs once per id, so the message is reset here to show the latest
                // errorMessage each time the dialog appears.
                alertDialog.setMessage(errorMessage);
                break;
        default:
        }
    }
 
	@Override
	public void onResponse(ServerResponse response, String key) {
		int responseCode = response.getCode();

		response.storeGmValue();
		switch (responseCode) {
			// Code 20: status "1" selects mode 1 and stores the phone number. Any other non-empty
			// status requires a user id in "e" and selects mode 0.
			case 20:
				Hashtable params = response.getParams();
				String status = (String) params.get("s");
				// A missing status or user id is treated as a communication error, and nothing is
				// stored.
				if(Util.isEmpty(status)){
					showCommunicationError();
					return;
				}
				if(status.equals("1")){
					verificationMode = 1;
					PreferenceStore.putString(this, "us",phoneNumber);
				}
				else{
					String userid = (String) params.get("e");
					if(Util.isEmpty(userid)){
						showCommunicationError();
						return;
					}

					verificationMode = 0;
					userId = userid;
					PreferenceStore.putString(this, "us",userId);
				}
		
                // start the update service now
				startUpdateService(response);

				break;
			// Code 170 needs only a user id in "e" and selects mode 2, which startVerification
			// handles like mode 1. Here the service starts before the mode and id are stored.
			case 170:
					Hashtable paramsEmail = response.getParams();
					String emailUserId = (String) paramsEmail.get("e");

					if(Util.isEmpty(emailUserId)){
						showCommunicationError();
						return;
					}

					startUpdateService(response);
					verificationMode = 2;
					userId = emailUserId;
					PreferenceStore.putString(this, "us",userId);
				break;
			default:
				// Any other code is an error: the server's message is kept for dialog 0, and
				// handler3 gets message 1.
				errorMessage = response.getErrorMessage((String[]) null);
				dismissProgress();
				Message msg = handler3.obtainMessage(1); // there was an error, so sending is not possible
				handler3.sendMessage(msg);
				break;
		}
	}

	/**
	 * Called only on success. The progress dialog becomes non-cancelable, and the receiver is
	 * given the response before the service starts.
	 */
	private void startUpdateService(ServerResponse response){
		if(progressDialog != null)
			progressDialog.setCancelable(false);

        Intent updateServicesIntent = new Intent(this, ServicesUpdater.class);
        updateServicesIntent.putExtra("isFirststart", true);
        updateServicesIntent.putExtra("updateType", 1);
        updateServicesIntent.putExtra("wantPurchaseData", true);
		updateReceiver.setListener(response);
        startService(updateServicesIntent);
	}

	/**
	 * Uses a fixed communication-problem text, then follows the same error path as unknown
	 * response codes.
	 */
	private void showCommunicationError(){
		errorMessage = getResources().getString(R.string.response_ko_communication_problem);
		dismissProgress();
		Message msg = handler3.obtainMessage(1); // there was an error, so sending is not possible
		handler3.sendMessage(msg);
	}
	/**
	 * Both branches save the normalized number under "ph". Mode 1 stores access state 7 and posts
	 * message 2. Every other mode, including -1 before any reply, stores 4 and posts 3.
	 */
	public void submitPhoneNumber(){

		if(verificationMode == 1){
			PreferenceStore.putString(this, "ph",Util.normalize(phoneNumber));
			PreferenceStore.putInt(this, "as", 7);
			dismissProgress();
			Message msg2 = handler3.obtainMessage(2);
			handler3.sendMessage(msg2);
		}
		else {
			PreferenceStore.putString(this, "ph",Util.normalize(phoneNumber));
			PreferenceStore.putInt(this, "as", 4);
			dismissProgress();
			Message msg2 = handler3.obtainMessage(3);
			handler3.sendMessage(msg2);
		}
	}

	final void cancelAccess(){
		setResult(2);
		finish();
	}


	/**
	 * Starts the account verification / creation activity
	 * based on what verification mode was assigned during login / access
	 */
	final void startVerification() {
		Intent subscribeIntent;

		// mode 0: the confirmation SMS is intercepted
		if (verificationMode == 0) {
			subscribeIntent = new Intent(this, InterceptConfirmationSmsDialogActivity.class);
			subscribeIntent.putExtra("number", phoneNumber);
			subscribeIntent.putExtra("alreadyValidAccount", false);
		}

		// any other mode: the password is requested via SMS
		else {
			subscribeIntent = new Intent(this, SendPasswordViaSMSActivity.class);
			subscribeIntent.putExtra("newUserSubscirbing", true);
			subscribeIntent.putExtra("fromRalbezoActivity", false);
			subscribeIntent.putExtra("changeLogin", false);
		}
		startActivityForResult(subscribeIntent, 2);
	}

	/**
	 * Handles the results from the subactivities of this one
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 1, codes 11, 12 and 1000 close this screen without setting a result, while
		// 25 is passed to the caller.
		switch(requestCode){
			case 1:
				switch(resultCode){
					case 11:
					case 12:
					case 1000:
						finish();
						break;
					case 25:
						setResult(25);
						finish();
						break;
					default:
						break;
				}
				break;

			// verification started by startVerification
			case 2:
				// 330 starts the backup wizard as request 3, 332 selects account 1, and 334
				// resends the access request; any other code becomes this activity's result.
				switch(resultCode){
					case 330:
						startActivityForResult(new Intent(this, BackupAddressBookWizard.class), 3);
						break;
					case 332:
						PreferenceStore.setSelectedAccount(this, 1);
						break;
					case 334:
						sendAccessRequest();
						break;
					default:
						setResult(resultCode);
						finish();
						break;
				}
				break;

			// Only result 100 from the wizard closes this screen, forwarding 100; any other result
			// leaves it open.
			case 3:
				switch(resultCode){
					case 100:
						setResult(100);
						finish();
						break;
					default:
						break;
				}
				break;
			case 4:
				setResult(resultCode);
				finish();
				break;
			default:
				break;
		}
	}

}
