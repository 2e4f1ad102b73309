package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.exceptions.ValidationException;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.util.Util;

/*-----------------------------------------------------------------------
 * Class:		TmpPasswordNewRequestActivity.java
 * 
 * Description:	L'activity per la richiesta di una nuova password
 *  			temporanea da parte del server.
-----------------------------------------------------------------------*/
public class TmpPasswordNewRequestActivity extends GenericActivity implements ResponseListener {
	
	/**
	 * Passes this screen's layout and title resources to GenericActivity.
	 */
	public TmpPasswordNewRequestActivity() {
		super(R.layout.temp_password_new_request, R.string.setup_phone_number_conf_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Imposto la callback del bottone
		Button btn = (Button)findViewById(R.id.sendNumberForNewPwdButton);
		btn.setOnClickListener(new RequestClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		
		// Back finishes without setting a result, so the caller gets the default cancel code
		// unless a result was set earlier.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			ret=true;
		} else {
			ret=super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
		// Dialog 0 shows errorMessage. Managed dialogs are created once per id, so onPrepareDialog
		// reapplies the text on later shows.
		case 0:{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.error);
			builder.setMessage(errorMessage);
			dialog=createDialog(builder);
			break;
		}
		// Dialog 1 asks the user to confirm the typed number before the request goes out.
		case 1:{
			// Preparo l'oggetto per l'OK
			EditText numberField = (EditText)findViewById(R.id.newPwdPhoneNumberField);

			// Chiedo conferma del numero all'utente
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(R.string.setup_phone_number_conf_title);
			builder.setMessage(getString(R.string.setup_phone_number_confirmation, numberField.getText().toString()));
			builder.setPositiveButton(getString(R.string.yes), new ConfirmClickListener(this, numberField));
			builder.setNegativeButton(getString(R.string.no), new CancelRequestClickListener(this));

			dialog=builder.create();
			break;
		}
		default:{
			dialog=super.onCreateDialog(id);
			break;
		}
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		// The cached error dialog would otherwise keep the message from its first show.
		case 0:{
			AlertDialog errorDialog=(AlertDialog)dialog;
			errorDialog.setMessage(errorMessage);
			break;
		}
		case 1:{
			AlertDialog confirmDialog=(AlertDialog)dialog;
			confirmDialog.setMessage(getString(R.string.setup_phone_number_confirmation, ((EditText)findViewById(R.id.newPwdPhoneNumberField)).getText().toString()));
			break;
		}
		}
	}

	/**
	 * The number is validated before confirmation. A ValidationException puts its text in
	 * errorMessage and shows dialog 0 instead.
	 */
	final void sendTmpPasswordRequest() {
		EditText phoneNumber=(EditText)findViewById(R.id.newPwdPhoneNumberField);
		try {
			Util.checkPhoneNumber(phoneNumber.getText().toString());
			showDialog(1);
		} catch (ValidationException se) {
				errorMessage=se.toString();
				showDialog(0);
		}
	}

	@Override
	public void onResponse(ServerResponse response, String payload) {
		int code=response.getCode();
		switch (code) {
			// Code 170 finishes with result 1, so the caller can tell it apart from code 20, which
			// finishes without setting a result.
			case 170:
				dismissProgress();
				setResult(1);
				finish();
				break;
			case 20:
				dismissProgress();
				finish();
				break;
			// Any other code keeps the screen open and shows the server's error text.
			default:
				dismissProgress();
				errorMessage=response.getErrorMessage((String[]) null);
				showErrorDialog();
				break;
		}
	}

	final void resendTmpPassword(EditText phoneNumberField) {
		// Preparo il pacchetto
		Payload p=PacketFactory.createIndexedPacket(null, phoneNumberField.getText().toString(),1);

		// Mostro la progress dialog
		showProgress(getString(R.string.setup_tmp_password_resend_waiting));

		// Invio il pacchetto
		if (requestSender==null) {
			requestSender=RequestSender.getInstance();
		}
		requestSender.send(p, this, false, false);
	}
}
