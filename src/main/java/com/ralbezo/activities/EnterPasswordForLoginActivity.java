/*
 * Logs an existing account in with a typed password and routes every recovery path for a forgotten
 * one. submitLogin checks the field and sends a fields packet built from the stored username
 * ("us") and the password. onResponse then either saves state and opens BackupAddressBookWizard or
 * shows an error. The ProgressListener callbacks and onActivityResult chain the change-password
 * screens, and several of those paths end by filling the field and calling submitLogin again.
 * Because of that, enteredPassword must keep the sent password until onResponse runs.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.callback.ProgressListener;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.AppContext;
import com.ralbezo.util.CommandResponseHandler;
import com.ralbezo.util.Util;

public class EnterPasswordForLoginActivity extends GenericActivity implements
		ResponseListener, ProgressListener {

	private EditText passwordField;
	/**
	 * Set by submitLogin and read back in onResponse, where it is saved as the account password
	 * once the server answers 20.
	 */
	protected String enteredPassword;

	public EnterPasswordForLoginActivity() {
		super(R.layout.enter_password_for_login, R.string.enter_pwd_for_login_text);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		passwordField = (EditText) findViewById(R.id.pwdField);
		Button sendPwdBtn = (Button) findViewById(R.id.sendPwdForLogin);
		sendPwdBtn.setOnClickListener(new LoginSubmitClickListener(this));
		TextView forgottenPasswordTxt = (TextView)findViewById(R.id.forgotten_password_link);
		forgottenPasswordTxt.setOnClickListener(new EnterPasswordLoginClickListener(this));
		String link = getString(R.string.forgotten_password_text_link);
		forgottenPasswordTxt.setText(Html.fromHtml(link));
	}
	
	final void submitLogin(){
		
		try{
			enteredPassword = passwordField.getText().toString();
			validatePassword(enteredPassword);
		}
		catch (RalbezoException e) {
			// Dialog 0 in GenericActivity is built from errorMessage, so the text is set first;
			// returning here means no progress dialog and no request.
			errorMessage = e.toString();
			showDialog(0);
			return;
		}
		
		showProgress(getString(R.string.setup_login_waiting));
		// The sender is fetched lazily and kept in the inherited field, which
		// GenericActivity.onCancel also uses when the progress dialog is cancelled.
		if(requestSender == null){
			requestSender = RequestSender.getInstance();
		}
		// The username comes from preferences, an empty string if none was stored; the packet's
		// last two fields are left null.
		Payload loginPayload = PacketFactory.createFieldsPacket(PreferenceStore.getString(this, "us", ""), enteredPassword, null, null);
		requestSender.send(loginPayload, this, false, false);
	}
	
	public void validatePassword(String password) throws RalbezoException {
		if(Util.isEmpty(password))
			throw new RalbezoException(AppContext.getContext().getString(R.string.err_pass_empty));
	}

	/**
	 * Also reached from onActivityResult when the SMS dialog returns 11, so the same command can
	 * be sent again for the stored phone ("ph").
	 */
	final void sendLoginCodeRequest() {

		PreferenceStore.putBoolean(this, "cpw", true);
		showProgressResource(R.string.send_data);
		
		CommandResponseHandler handler = new CommandResponseHandler(this);
		handler.sendCommand(PreferenceStore.getString(this, "ph", ""));
		
	}
	
	@Override
	public void onResponse(ServerResponse serverResponse, String code) {
		
		int responseCode = serverResponse.getCode();
		// storeGmValue runs before the switch, so it happens for success, wrong credentials and
		// every other code alike.
		serverResponse.storeGmValue();
		switch (responseCode) {

			case 20: {
				// login succeeded
				PreferenceStore.putInt(this, "as", 5);
				PreferenceStore.savePassword(this, enteredPassword);
				dismissProgress();
				Intent backupIntent = new Intent(this, BackupAddressBookWizard.class);
				startActivityForResult(backupIntent, 1);

				break;
			}
			// Code 35 gets a fixed wrong-username-or-password text; every other code shows the
			// server's own error message.
			case 35:{
				errorMessage = getString(R.string.response_ko_wrong_ralbezo_username_or_pass);
				dismissProgress();
        		showErrorDialog();
				break;
			}
			default: {
				errorMessage = serverResponse.getErrorMessage(null);
				dismissProgress();
        		showErrorDialog();
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request 1 is the backup wizard, 2 the SMS or e-mail screen opened by onCodeSent or
		// onMessage, 200 ModifyPasswordActivity.
		switch (requestCode){
			case 1:
				switch (resultCode){
					case 100:
						setResult(100);
						finish();
						break;
					default:
						break;
				}
				break;
			case 2:
				
				switch(resultCode){
					// A "password" extra refills the field and logs in at once; the break inside
					// the if skips the fallback, which runs only without intent data or extras and
					// asks the user to log in by hand.
					case 2:
						if(data != null){
							Bundle bundleData = data.getExtras();
							if(bundleData != null){
								
								passwordField.setText(bundleData.getString("password"));			
								PreferenceStore.putInt(this, "as", 7);
								submitLogin();
								break;
							}
						}
						PreferenceStore.putInt(this, "as", 7);
						infoMessage = getString(R.string.change_password_done_enter_in_login_screen);
						showResultDialog(false);
						break;
					case 1464:
						setResult(1);
						finish();
						break;
	
					case 3:
						Intent changePasswordIntent = new Intent(this, ModifyPasswordActivity.class);
						startActivityForResult(changePasswordIntent, 200);
						break;
					case 11:
						sendLoginCodeRequest();
						break;
					// 332 is what InterceptConfirmationSmsDialogActivity returns when its back key
					// is pressed.
					case 332:
						PreferenceStore.setSelectedAccount(this, 6);
						break;
				}
				break;
			case 200:
				if(resultCode == 25){
					setResult(1);
					finish();
				}else if(resultCode == 10){
					// Result 10 carries the new password and is handled like result 2 of request
					// 2: refill, set "as" to 7, submit.
					Bundle bundleData = data.getExtras();
					
					ServerResponse r = (ServerResponse)bundleData.getSerializable("responseSimpleVar");

					passwordField.setText(bundleData.getString("password"));			
					PreferenceStore.putInt(this, "as", 7);
					submitLogin();
					break;
				}else if(resultCode == 20){
					PreferenceStore.putInt(this, "as", 7);
				}
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is always consumed (true) and closes the screen with result 1; other keys keep
		// default handling.
		boolean result = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			setResult(1);
			finish();
			
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	/**
	 * Opens the SMS dialog under request 2 with the stored phone as "number", which that dialog
	 * prefers over its own preference read.
	 */
	@Override
	public void onCodeSent() {
		PreferenceStore.putInt(this, "as", 500);
		PreferenceStore.putBoolean(this, "cpw", true);

		Intent interceptIntent = new Intent(this, InterceptChangePasswordSmsDialogActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("number", PreferenceStore.getString(this, "ph", ""));
		interceptIntent.putExtras(bundle);
		
		dismissProgress();
		startActivityForResult(interceptIntent, 2);
		
	}

	@Override
	public void onWarning(String msg) {
		dismissProgress();
		errorMessage = msg;
		showErrorDialog();
	}
	
	@Override
	public void onFinish() {
		// Goes straight to ModifyPasswordActivity under request 200, the same screen as result 3
		// of request 2.
		Intent changePasswordIntent = new Intent(this, ModifyPasswordActivity.class);
		startActivityForResult(changePasswordIntent, 200);
		
	}

	@Override
	public void onMessage(String msg) {
		
		// The message is kept under "em" and ChangePasswordWithEmail runs under request 2, so its
		// result lands in the same branch as the SMS dialog's.
		PreferenceStore.putInt(this, "as", 501);
		PreferenceStore.putString(this, "em", msg);
		
		Intent interceptIntent = new Intent(this, ChangePasswordWithEmail.class);
		dismissProgress();
		startActivityForResult(interceptIntent, 2);
		
	}
}
