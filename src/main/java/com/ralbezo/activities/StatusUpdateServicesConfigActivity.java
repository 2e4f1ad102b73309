/*
 * Edits the username and password of one status update service passed in the "service" extra. The
 * stored password is decrypted with SimpleCrypto for display and encrypted again on save.
 * validateAndSave requires both fields to be non-empty before putString writes the service to the
 * database, sets result 1 and finishes; callers read result 1 as saved credentials. Back while
 * hasUnsavedChanges is set shows confirmation dialog 2 instead of leaving.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.model.ServiceInfo;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.SimpleCrypto;
import com.ralbezo.util.Util;

/**
 * Shows a configuration activity for a social network
 */
public class StatusUpdateServicesConfigActivity extends GenericActivity {

	private ServiceInfo service;
	private EditText usernameField;
	private EditText passwordField;
	/**
	 * Read by onKeyDown; while true, back asks before discarding edits.
	 */
	boolean hasUnsavedChanges = false;

	public StatusUpdateServicesConfigActivity() {
		super(R.layout.status_update_config, R.string.social_network);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//get service from intent
		service = (ServiceInfo) getIntent().getSerializableExtra("service");
		String serviceName = service.getServiceName();
		//place credentials
		usernameField = (EditText) findViewById(R.id.usernameField2);
		passwordField = (EditText) findViewById(R.id.passwordField2);
		usernameField.setText(service.getUsername());
		// A decryption failure shows an error and returns before the watchers and buttons are
		// wired, so nothing on the screen can save in that case.
		try {
			if(Util.isNullOrEmpty(service.getPassword())) {
				passwordField.setText("");
			} else {
				passwordField.setText(SimpleCrypto.decrypt("ENCRYPTION_KEY_PLACEHOLDER", service.getPassword()));
			}
		} catch (Exception e) {
			errorMessage = getString(R.string.error);
			showErrorDialog();
			return;
		}
		//watch for changes
		usernameField.addTextChangedListener(new ConfigChangeWatcher(this));
		passwordField.addTextChangedListener(new ConfigChangeWatcher(this));

		Button save = (Button) findViewById(R.id.buttonSave);
		Button reset = (Button) findViewById(R.id.buttonReset);
		save.setOnClickListener(new StatusUpdateClickListener(this));
		reset.setOnClickListener(new ShowFirstDialogClickListener(this));

		this.setTitleText(getString(R.string.service_credentials_config_title, serviceName));
	}

	protected void validateAndSave() {
		String user = usernameField.getText().toString();
		String password = passwordField.getText().toString();
		//validate
		if (Util.isNullOrEmpty(user)) {
			errorMessage = getString(R.string.err_user_empty);
			showErrorDialog();
		} else if (Util.isNullOrEmpty(password)) {
			errorMessage = getString(R.string.err_pass_empty);
			showErrorDialog();
		} else {
			//save
			putString(user, password);
		}
	}

	/**
	 * The username is stored as typed and the password only in encrypted form. Result 1 is set
	 * just before finishing; on an exception the error dialog shows and the activity stays open.
	 */
	public void putString(String user, String password) {
		try {
			service.setUsername(user);
			service.setPassword(SimpleCrypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", password));
			RalbezoDatabase db = RalbezoDatabase.getInstance(this);
			db.updateStatusUpdateService(service);
			setResult(1);
			finish();
		} catch (Exception e) {
			errorMessage = getString(R.string.error);
			showErrorDialog();
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
			case 1:
				builder.setTitle(R.string.warning);
				builder.setMessage(getString(R.string.reset_confirm_label));
				builder.setPositiveButton(getString(R.string.yes), new ApplyDefaultsListener(this));
				builder.setNegativeButton(getString(R.string.no), new DismissListener(this));
				d = builder.create();
				break;
			case 2:
				builder.setTitle(R.string.warning);
				builder.setMessage(getString(R.string.exit_without_saving));
				builder.setPositiveButton(getString(R.string.yes), new FinishDialogListener(this));
				builder.setNegativeButton(getString(R.string.no), new DismissOnlyListener(this));
				d = builder.create();
				break;
			default:
				d = super.onCreateDialog(id);
				break;
		}
		return d;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		// Dialog objects are reused by showDialog, so their messages are refreshed before each
		// display.
		AlertDialog ad = (AlertDialog) d;
		switch (id) {
			case 1:
				ad.setMessage(getString(R.string.reset_confirm_label));
				break;
			case 2:
				ad.setMessage(getString(R.string.exit_without_saving));
				break;
		}
		super.onPrepareDialog(id, d);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//show alert if exiting w/o saving
			if (hasUnsavedChanges) {
				showDialog(2);
				// Returning true consumes back, so the activity stays open until the user answers
				// dialog 2.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


}
