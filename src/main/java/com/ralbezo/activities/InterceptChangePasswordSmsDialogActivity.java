/*
 * Variant of the SMS wait dialog for password changes. An incoming SMS is scanned for a
 * change-password code, which is stored under "cpsmscode" and passed with the phone number to
 * ChangePasswordWithCodeActivity. That screen's result and data are handed back unchanged to
 * whoever opened this dialog, such as request 2 of EnterPasswordForLoginActivity.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.error.UnknownException;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.Util;

public class InterceptChangePasswordSmsDialogActivity extends InterceptConfirmationSmsDialogActivity {
	
	private String logTag = InterceptChangePasswordSmsDialogActivity.class.getCanonicalName();
	private int requestCode = 25;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onSmsReceived(String smsBody) {
		
		Log.d(logTag, "received message");
		
		try {
			String code = Util.extractChangePasswordCode(smsBody);
			storeChangePasswordCode(code);
			openChangePasswordWithCode(code);
		} catch (UnknownException e1) {
			// A message without a code is ignored and the dialog keeps waiting.
			Log.d(logTag, "code not found");
		}
	}
	
	private void storeChangePasswordCode(String code){
		PreferenceStore.putString(this, "cpsmscode", code);
	}
	
	private void openChangePasswordWithCode(String code){
		Intent intent = new Intent(this, ChangePasswordWithCodeActivity.class);
		
		intent.putExtra("code", code);
		intent.putExtra("phone", phoneNumber);
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void showSmsNotReceived(){
		// Reuses the error layout with change-password texts and its own confirm and cancel
		// listeners.
		setContentView(R.layout.waiting_sms_error);
		Button buttonConfirm = (Button)findViewById(R.id.send_sms);
		TextView messageBody = (TextView)findViewById(R.id.errorText);
		messageBody.setText(R.string.change_pwd_sms_not_received);
		buttonConfirm.setText(R.string.code_not_received);
		buttonConfirm.setOnClickListener(new InterceptDialogConfirmClickListener(this));
		((Button)findViewById(R.id.ok)).setOnClickListener(new InterceptDialogCancelClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The field shares the parameter's name, hence this.requestCode; only results for 25 close
		// the dialog.
		if (requestCode == this.requestCode) {
			setResult(resultCode, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
