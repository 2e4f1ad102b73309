/*
 * Asks an existing user for a phone number, confirms it in a dialog, then sends it with the
 * password from the intent extras to the server through RequestSender and routes on the reply.
 * Reply code 20 stores a state under PreferenceStore key "as" and moves on to
 * InterceptConfirmationSmsDialogActivity; 170 stores a different state and opens
 * SendPasswordViaSMSActivity for a result; any other code shows the error dialog. The
 * changingLogin and fromRalbezoActivity extras decide which state values are stored and how Back
 * and child results close the screen.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.RalbezoActivity;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.callback.ResponseListener;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;
import com.ralbezo.net.ServerResponse;
import com.ralbezo.util.Util;

public class ActivationCodeRequestActivity extends GenericActivity implements ResponseListener {
	private String username;
	private String password;
	private boolean fromRalbezoActivity = false;
	private boolean changingLogin = false;

	public ActivationCodeRequestActivity() {
		super(R.layout.code_for_old_user_request,R.string.setup_phone_number_reg_existent_user_title);

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		// All four extras are read from getExtras() directly, so the starting intent must carry
		// extras.
		username = intent.getExtras().getString("username");
		password = intent.getExtras().getString("password");
		fromRalbezoActivity = intent.getExtras().getBoolean("fromRalbezoActivity");
		changingLogin = intent.getExtras().getBoolean("changingLogin");
		final Button sendBtn = (Button) findViewById(R.id.sendNumberForActivationCode);
		sendBtn.setOnClickListener(new ActivationCodeSubmitClickListener(this));
		scheduleDelayedTask();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// When started from RalbezoActivity, Back returns result 1 to it. Otherwise the main
		// activity is closed too, so the user leaves the app.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromRalbezoActivity) {
				setResult(1);
				finish();
			} else {
				RalbezoActivity.getInstance().finish();
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}


	@Override
	protected Dialog onCreateDialog(final int id) {

		Dialog dialog;

		switch(id) {
			case 0:
				final AlertDialog.Builder builder =
					new AlertDialog.Builder(this);
				builder.setTitle(R.string.error);
				builder.setMessage(errorMessage);
				dialog = createDialog(builder);
				break;
			case 1:
				// Dialog 1 is built once with the number in the field at that time;
				// onPrepareDialog rewrites its message with the current number on each later
				// showDialog(1).
				final EditText codePhoneNumberText = (EditText) findViewById(R.id.codePhoneNumberField);
				// something like: are you sure you want to use this number?

				final AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
				confirmBuilder.setTitle(R.string.setup_phone_number_conf_title);
				confirmBuilder.setMessage(getString(R.string.setup_phone_number_confirmation_for_code, codePhoneNumberText.getText().toString()));
				confirmBuilder.setPositiveButton(getString(R.string.yes), new ActivationCodeConfirmListener(this, codePhoneNumberText));
				confirmBuilder.setNegativeButton(getString(R.string.no), new ActivationCodeCancelListener(this));

				dialog = confirmBuilder.create();
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;

		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		final AlertDialog alert;
		switch ( id ) {
			case 0:
				// Resets the error text, since the managed dialog is reused after it is first
				// created.
				alert = ((AlertDialog)dialog);
				alert.setMessage(errorMessage);
				break;
			case 1:
				alert = ((AlertDialog)dialog);
				alert.setMessage(getString(R.string.setup_phone_number_confirmation_for_code, ((EditText) findViewById(R.id.codePhoneNumberField)).getText().toString()));
				break;
			default:
				break;
		}
	}

	/**
	 * Validates the entered phone number and asks the user to confirm it.
	 */
	final void confirmPhoneNumber() {
		final EditText codePhoneNumberText = (EditText) findViewById(R.id.codePhoneNumberField);

		// An invalid number shows its validation message in dialog 0, and the confirmation dialog
		// is not shown.
		try {
			Util.validatePhoneNumber(codePhoneNumberText.getText().toString());
		} catch (final RalbezoException e) {
			errorMessage = e.toString();
			showDialog(0);
			return;
		}

		showDialog(1);
	}

	final void sendActivationCode(final EditText codePhoneNumber) {
		final String codePhoneNumberString = codePhoneNumber.getText().toString();


		// The packet carries the password from the extras and the entered number with index 3; the
		// reply arrives in onResponse because this activity is passed as the listener.
		final Payload p = PacketFactory.createIndexedPacket(password, codePhoneNumberString, 3);
		showProgress(getString(R.string.setup_tmp_password_resend_waiting));

		// The sender is fetched on first use and kept in the requestSender field for later sends.
		if (requestSender == null) {
			requestSender = RequestSender.getInstance();
		}
		requestSender.send(p, this, false, false);

	}
	@Override
	public void onResponse(final ServerResponse serverResp, final String reqContent) {
		switch(serverResp.getCode()) {
			case 20:
				// Code 20 stores "as" as 202 when changing login and 3 otherwise, then passes both
				// credentials on and closes this screen.
				if (changingLogin) {
					PreferenceStore.putInt(this, "as", 202);
				} else {
					PreferenceStore.putInt(this, "as", 3);
				 }
				dismissProgress();
				final Intent intent = new Intent(this, InterceptConfirmationSmsDialogActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				startActivity(intent);
				finish();
				break;
			// Code 170 stores 403 or 402 and keeps this screen open, waiting for
			// SendPasswordViaSMSActivity under request code 1; its changeLogin extra mirrors
			// changingLogin.
			case 170:
				dismissProgress();
				if (changingLogin) {
					PreferenceStore.putInt(this, "as", 403);
					Intent newIntent = new Intent(this, SendPasswordViaSMSActivity.class);
					Bundle extras = new Bundle();
					extras.putBoolean("fromRalbezoActivity", false);
					extras.putBoolean("newUserSubscirbing", false);
					extras.putBoolean("changeLogin", true);
					newIntent.putExtras(extras);
					startActivityForResult(newIntent, 1);
				} else {
					PreferenceStore.putInt(this, "as", 402);
					Intent newIntent = new Intent(this, SendPasswordViaSMSActivity.class);
					Bundle extras = new Bundle();
					extras.putBoolean("fromRalbezoActivity", false);
					extras.putBoolean("newUserSubscirbing", false);
					extras.putBoolean("changeLogin", false);
					newIntent.putExtras(extras);
					startActivityForResult(newIntent, 1);
				}
				break;
			default:
				dismissProgress();
				// Any other code shows the server's error message; every branch dismisses the
				// progress indicator.
				errorMessage = serverResp.getErrorMessage((String[]) null);
				showErrorDialog();
				break;
		}
	}



	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Handles results from SendPasswordViaSMSActivity. Result 1 closes this screen and passes
		// 1 on when started from RalbezoActivity. Result 0 either just closes or resumes the main
		// activity's startup.
		switch (requestCode) {
			case 1:
				switch (resultCode) {
					case 1:
						if (fromRalbezoActivity) {
							setResult(1);
							finish();
						} else {
							finish();
						}
						break;
					case 0:
						if (changingLogin) {
							finish();
						} else {
							final RalbezoActivity activity = RalbezoActivity.getInstance();
							activity.continueStartup();
							finish();
						}
					default:
						break;
				}
				break;
		}
	}
}
