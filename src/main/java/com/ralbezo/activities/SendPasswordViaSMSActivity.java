/*
 * Runs the screen that sends an SMS carrying a signed password packet, then waits for the server
 * to report whether it arrived. onCreate reads three mode flags from the launching intent, and
 * they steer the rest of the screen. newUserSubscribing picks the text, shows the password field
 * and decides what onResult stores. changeLogin decides whether success closes the screen or moves
 * on to the address-book backup wizard. Once the SMS is sent, finishAction starts a
 * RetryingRequest. The server outcome comes back through onResult, onFailure or onCancelled, and
 * these share the errorMessage field and the sendTask receiver.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.callback.CompletionListener;
import com.ralbezo.callback.RequestCallback;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.AppContext;
import com.ralbezo.util.RetryingRequest;
import com.ralbezo.util.SmsSender;
import com.ralbezo.util.Util;
import com.ralbezo.util.concurrency.TaskExecutor;

import java.util.Hashtable;

public class SendPasswordViaSMSActivity extends GenericActivity implements RequestCallback, CompletionListener{
	private static final String TAG = SendPasswordViaSMSActivity.class.getCanonicalName();
	/**
	 * Holds the sender of the most recent SMS so that a later send, a reset or a send callback can
	 * unregister it first.
	 */
	private SmsSender sendTask;
	protected boolean fromRalbezoActivity = false;
	protected boolean newUserSubscribing = false;
	protected boolean changeLogin = false;
	protected String password;
	
	public SendPasswordViaSMSActivity() {
		super(R.layout.send_password_via_sms, R.string.sms_to_receive_tmp_pwd_run_out_title);
	}
	
	public SendPasswordViaSMSActivity(int resource, int titleId) {
		super(resource, titleId);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is dereferenced with no null check, so this screen must always be started
		// with extras. A flag that is absent reads as false.
		fromRalbezoActivity = this.getIntent().getExtras().getBoolean("fromRalbezoActivity");
		// The key is spelled "newUserSubscirbing". openReceptionCheck writes the same spelling, so
		// both places must change together.
		newUserSubscribing = this.getIntent().getExtras().getBoolean("newUserSubscirbing");
		changeLogin = this.getIntent().getExtras().getBoolean("changeLogin");
		
		TextView smsToReceiveText = (TextView) findViewById(R.id.modify_password_sms_text);
		String phoneNumber = Util.formatPhoneNumber(PreferenceStore.getString(this, "np", "390000000000"));
		// A new subscriber is told about a temporary password, and every other user about a code.
		// Both texts end with the formatted number stored under "np".
		if(newUserSubscribing){ 
			String pinLostText = this.getString(R.string.sms_to_receive_tmp_pwd_run_out_2, phoneNumber);
			String title = this.getString(R.string.sms_to_receive_tmp_pwd_run_out_1, this.getString(R.string.sms_to_receive_tmp_pwd_run_out_pwd));
			smsToReceiveText.setText(title+" "+pinLostText);
		} else { 
			String pinLostText2 = this.getString(R.string.sms_to_receive_code_run_out_2, phoneNumber);
			String pinLostText1 = this.getString(R.string.sms_to_receive_tmp_pwd_run_out_1, this.getString(R.string.sms_to_receive_tmp_pwd_run_out_code));
			smsToReceiveText.setText(pinLostText1+" "+pinLostText2);
		} 
		
		EditText pwdField = (EditText)this.findViewById(R.id.pwdField);
		// Only a new subscriber types a password here, so in every other mode the field is removed
		// from the layout.
		if(!newUserSubscribing)
			pwdField.setVisibility(View.GONE);
		Button button = (Button)this.findViewById(R.id.sendPwd);
		button.setOnClickListener(new PasswordSubmitClickListener(this, pwdField));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, this.getString(R.string.exit));
		return true;
	}
	
	/**
	 * The result of super is ignored. Only item 1, the exit item added in onCreateOptionsMenu, is
	 * reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean result = false;
		switch (item.getItemId()) {
			case 1:
			cancel();
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Rejects null or empty input first, then anything shorter than five characters. For example,
	 * "abcd" (length 4) fails and "abcde" passes. The message comes from the application context,
	 * so the caller can show it directly.
	 */
	public void validatePassword(String _pwd) throws RalbezoException {
		if(Util.isEmpty(_pwd))
			throw new RalbezoException(AppContext.getContext().getString(R.string.err_pass_empty));
		if(_pwd.length()<5)
			throw new RalbezoException(AppContext.getContext().getString(R.string.err_pass_less_than_5_char));
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			// Back is always consumed (result stays true) and leaves the screen the same way as
			// the exit menu item does.
			case KeyEvent.KEYCODE_BACK:
				this.cancel();
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}
	
	private void cancel() {
		// RESULT_FIRST_USER lets the caller tell a user cancel apart from RESULT_OK (after the
		// backup wizard) and RESULT_CANCELED (after a login change).
		this.setResult(RESULT_FIRST_USER);
		this.finish();
	}
	
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
			case 0:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.error);
				// Dialog 0 is built once and cached. onPrepareDialog sets the message again each
				// time the dialog is shown, so a later error does not show stale text.
				builder.setMessage(errorMessage);
				result = this.createDialog(builder);
				break;
			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
			case 0:
				((AlertDialog) dialog).setMessage(errorMessage);
				break;
			default:
				break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch ( requestCode ) {
			case 1: {
				switch (resultCode) {
					// Only result 100 from the backup wizard (request 1) closes this screen with
					// RESULT_OK. Any other result keeps the screen open.
					case 100:
						this.setResult(RESULT_OK);
						this.finish();
						break;
				}
			}
		}
	}
	
	protected void sendPassword(String password){
		// Unregistering the previous sender before creating a new one keeps two sends from both
		// reporting to this activity.
		if(sendTask!=null)
			sendTask.unregister();
		this.showProgress(this.getString(R.string.send_data));
		
		String userKey = PreferenceStore.getString(AppContext.getContext(), "us", "");
		// The payload is signed from the stored "sc" value (default "mob"), the user key "us" and
		// the given password. The recipient is built from the same "np" number that is shown in
		// the text.
		String smsContent = PacketFactory.buildSignedStringFlagged(PreferenceStore.getString(AppContext.getContext(), "sc", "mob"), userKey, password, false);
		String to = Util.toSmsRecipient(PreferenceStore.getString(this, "np", "390000000000"));
		sendTask = new SmsSender(this, this);
		sendTask.sendSms(smsContent, to);
	}

	//Method called on SMSserver error
	@Override
	public void onFailure(String error) {
		dismissProgress();
		errorMessage=error;
		this.showErrorDialog();
	}

	@Override
	public void onComplete() {
		// The OK button goes to ResetCredentialsClickListener, so only a new subscriber is led
		// into dropping the account data.
		if(newUserSubscribing){
			AlertDialog.Builder errBuilder = new AlertDialog.Builder(this);
			errBuilder.setTitle(R.string.error);
			errBuilder.setMessage(errorMessage);
			errBuilder.setPositiveButton(this.getString(R.string.ok), new ResetCredentialsClickListener(this));
			errBuilder.show();
		}
		
	}

	/**
	 * Drops what this screen holds for the account being set up: the SMS sender's receiver and the
	 * typed password, also the copy stored under "pw" for the reception check.
	 */
	void resetAccount() {
		if(sendTask!=null)
			sendTask.unregister();
		password = null;
		PreferenceStore.putString(this, "pw", "");
	}

	//Method called on SMSserver success
	@Override
	public void onResult(ServerResponse response) {
		if(newUserSubscribing){
			// For a new subscriber, "as" becomes 5, "us" becomes "+" followed by the stored "ph",
			// and the password field is saved. If changeLogin is also set, the next line
			// overwrites "as" with 100.
			PreferenceStore.putInt(this,"as", 5);
			PreferenceStore.putString(this, "us", "+"+PreferenceStore.getString(this,"ph",""));
			PreferenceStore.savePassword(this, password);
		}
		if(changeLogin)
			PreferenceStore.putInt(this,"as",100);
		// The server may return a phone "p" and a dial prefix "d". Empty values leave the stored
		// ones untouched. The prefix is stored with "00" in front, so "1" becomes "001".
		Hashtable result = response.getParams(); 
		if(result!=null){
			String phone = (String)result.get("p");
			String dialPrefix = (String)result.get("d");
			if(!Util.isEmpty(phone))
				PreferenceStore.putString(this, "ph", phone);
			if(!Util.isEmpty(dialPrefix))
				PreferenceStore.putString(this, "dp", "00"+dialPrefix);
		}
		dismissProgress();

		// A login change hands control back with RESULT_CANCELED plus a "changeLogin" extra. Every
		// other mode marks "ujr" and opens the backup wizard, whose result arrives in
		// onActivityResult under request 1.
		if (changeLogin) {
			Intent intent = new Intent();
			intent.putExtra("changeLogin", true);
			this.setResult(RESULT_CANCELED, intent);
			this.finish();
		} else { 
			PreferenceStore.putBoolean(this, "ujr", true);
			Intent intent = new Intent(SendPasswordViaSMSActivity.this, BackupAddressBookWizard.class);
			startActivityForResult(intent, 1);
		}
	}

	//Method called on user cancel of SMSserver comunication
	@Override
	public void onCancelled() {
		openReceptionCheck();
	}

	protected void openReceptionCheck(){
		// Sets "as" to 401 and passes the password field and two of the mode flags. changeLogin is
		// not passed. The reception check is started as a separate screen and this one finishes,
		// so no result comes back here.
		PreferenceStore.putInt(this,"as", 401);
		Intent intent = new Intent(SendPasswordViaSMSActivity.this, CheckSMSServerReceptionResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("password", password);
		bundle.putBoolean("fromRalbezoActivity", fromRalbezoActivity);
		bundle.putBoolean("newUserSubscirbing", newUserSubscribing);
		intent.putExtras(bundle);
		dismissProgress();
		startActivity(intent);
		finish();
	}

	//Method called if sms sending request had problems
	@Override
	public void finishActionWithMessage(String message) {
		if(sendTask!=null)
			sendTask.unregister();
		
		dismissProgress();
		errorMessage = message;
		this.showErrorDialog();
	}

	//Method called on smssending success
	@Override
	public void finishAction() {
		if(sendTask!=null)
			sendTask.unregister();
	
		dismissProgress();
		// The SMS has left the device. A RetryingRequest, built with the same password field and
		// subscriber flag, now polls on the shared TaskExecutor while the progress text changes to
		// the reception check.
		this.showProgressResource(R.string.check_sms_receiving);
		RetryingRequest request = new RetryingRequest(SendPasswordViaSMSActivity.this, password, newUserSubscribing);
		TaskExecutor.getInstance().execute(request);
	}
}
