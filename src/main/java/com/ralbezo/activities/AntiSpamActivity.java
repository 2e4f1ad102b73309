/*
 * Sends a phone number to the server together with an allow-or-other choice taken from a radio
 * group. submitAntiSpam checks that the number is valid and international, normalizes it, turns
 * the checked button into a TypedLabel type, and sends the packet through RequestSender while a
 * progress dialog is shown. onResponse closes the progress dialog. On code 20 it posts message 1
 * for the info dialog; on any other code it posts message 3 for an error dialog with the server's
 * text, both through AntiSpamHandler. The dialog texts live in errorMessage and infoMessage2 and
 * are set again in onPrepareDialog.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.ralbezo.R;
import com.ralbezo.exceptions.InvalidPhoneNumberException;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.model.TypedLabel;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.util.Util;

public class AntiSpamActivity extends GenericActivity implements ResponseListener {
	private String infoMessage2;
	private EditText phoneNumberField;
	private RadioGroup dwCategorie;
	
	public AntiSpamActivity() {
		super(R.layout.antispam, R.string.antispam_filter);
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		this.phoneNumberField = (EditText)findViewById(R.id.phoneNumberField);
		dwCategorie = (RadioGroup)findViewById(R.id.rdgChoice);
		((Button)findViewById(R.id.buttonSend)).setOnClickListener(new AntiSpamClickListener(this));
        
		Util.setupPhoneInput(phoneNumberField);
	}
	
	protected void submitAntiSpam() {
		String telefono = phoneNumberField.getText().toString().trim();
		// getCheckedRadioButtonId returns -1 when no button is checked, which is tested below.
		int selProfile = dwCategorie.getCheckedRadioButtonId();

		if (Util.isEmpty(telefono)) {
			errorMessage = getString(R.string.err_phone_not_valid);
			showDialog(3);
		}
		try {
			Util.validatePhoneNumber(telefono);
		} catch (InvalidPhoneNumberException e) {
			errorMessage = getString(R.string.err_phone_not_valid);
			showDialog(3);
			return;
		}
		// A number that passes validation is still rejected unless Util.isInternational accepts
		// it, and that case uses showErrorDialog rather than dialog 3.
		if (!Util.isInternational(telefono)) {
			errorMessage = getString(R.string.ko_phone_number_not_internation);
			showErrorDialog();
			return;
		}
		
		telefono = Util.normalizeNumber(telefono);

		int bw = -1;

		if (selProfile == -1) {
			errorMessage = getString(R.string.antispam_rdg_not_selected);
			showDialog(0);
			return;
		}
		else {
			// rdbAllowed maps to TYPE_SMS; any other checked button maps to TYPE_OTHER.
			if (selProfile == R.id.rdbAllowed) {
				bw = TypedLabel.TYPE_SMS;
			}
			else {
				bw = TypedLabel.TYPE_OTHER;
			}
		}
		
		TypedLabel labels = new TypedLabel(telefono, bw);
		
		Payload packet = PacketFactory.createTypedLabelPacket(labels);
		
		showProgress(getString(R.string.setup_tmp_password_resend_waiting));
		// requestSender is fetched from the RequestSender singleton only the first time it is
		// needed.
		if (requestSender == null) {
			requestSender = RequestSender.getInstance();
		}
		requestSender.send(packet, this, false, false);
		
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case 0:
			//errori gia' vestiti
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(R.string.error);
			builder2.setMessage(errorMessage);
			dialog = createDialog(builder2);
			break;
		case 1:
			AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
			builder4.setTitle(R.string.info);
			builder4.setMessage(infoMessage2);
			builder4.setPositiveButton(R.string.ok, new AntiSpamCloseListener(this));
			dialog = builder4.create();
			break;
		case 3:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setTitle(R.string.error);             
			builder3.setMessage(errorMessage);
			builder3.setNeutralButton(R.string.ok, new AntiSpamNoOpListener(this));
			dialog = builder3.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Android builds each dialog id only once in onCreateDialog, so the message is set again here;
	 * otherwise a later error would reuse the first text.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		AlertDialog alertDialog = (AlertDialog) dialog;
		
		switch (id) {
		case 0:
			alertDialog.setMessage(errorMessage);
			break;
		case 3:
			alertDialog.setMessage(errorMessage);
			break;
		case 1:
			alertDialog.setMessage(infoMessage2);
			break;
		}
	}

	@Override
	public void onResponse(ServerResponse response, String packetCode) {
		int code = response.getCode();
		// 20 is the only code treated as success; every other code shows the server's error
		// message.
		switch (code) {
		case 20:
			dismissProgress();
			infoMessage2 = getString(R.string.config_saved_on_server);
			postMessage(1);
			break;

		default:
			dismissProgress();
			errorMessage = response.getErrorMessage((String[]) null);
			postMessage(3);
			break;
		}

	}
	
	/**
	 * The message numbers posted here, 1 and 3, are the same values as the dialog ids in
	 * onCreateDialog.
	 */
	private Handler handler4 = new AntiSpamHandler(this);
	
	private void postMessage(int number) {
		Message msg2 = handler4.obtainMessage(number);
		handler4.sendMessage(msg2);
	}
}
