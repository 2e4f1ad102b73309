/*
 * Shows a form for creating (screen type 1) or editing (screen type 2) an account of the Operator
 * passed in the intent extras, showing only the input fields that the operator's service id calls
 * for. onCreate reads the extras and wires the views; fields that are never shown stay null, and
 * populateFields, validateInput and saveAccount check for that. Saving validates the input, then
 * inserts a new Account or updates the passed one through RalbezoDatabase, and finishes with
 * result 1 (insert) or 3 (update) and the account under extra "acc"; deleting finishes with result
 * 2.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.model.Account;
import com.ralbezo.model.Operator;
import com.ralbezo.util.Util;

public class AccountActivity extends GenericActivity {
	private static final String className = AccountActivity.class.getName();

	private EditText signField;
	private EditText passwordField;
	private EditText nameField;
	private EditText usernameField;
	private EditText ccField;
	private EditText fromField;
	private CheckBox deleteSentCheckbox;

	private Operator service;
	private Account account;
	/**
	 * Starts at 1, so onCreate always enters its case 1/2 branch; the real value then comes from
	 * the "scrType" extra.
	 */
	private int screenType = 1;


	private boolean firstAdded = false;
	public AccountActivity() {
		super(R.layout.configure_account, R.string.app_name);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		switch(screenType) {
			default:
			break;
			case 1:
			case 2:
				final Intent intent = getIntent();
				if (intent != null) {
					final Bundle extras = intent.getExtras();
					if (extras != null) {

						screenType = extras.getInt("scrType");
						// The "svc" extra is required: every service check below dereferences
						// service.
						service = (Operator) extras.get("svc");
						firstAdded = extras.getBoolean("firstAdded");

						setTitleText(service.name);
						// set service name
						nameField = (EditText) findViewById(R.id.serviceNameField);
						if (screenType == 1) {
							// Only new accounts get a suggested name; when editing, populateFields
							// fills the name from the stored account.
							nameField.setText(suggestName(service.name));
						}
					}
				}
				usernameField = (EditText) findViewById(R.id.serviceUsernameField);
				usernameField.requestFocus();
				passwordField = (EditText) findViewById(R.id.servicePasswordField);

				// For double-digit captcha-type services the username label reads as e-mail and
				// the password row is hidden; validateInput skips the password check for the same
				// case.
				if (Operator.isDoubleDigit(service.serviceId) && Operator.isCaptchaServiceType(service.serviceId)) {
					((TextView) findViewById(R.id.loginSvcUsernameLabel)).setText(R.string.email);
					((TextView) findViewById(R.id.servicePasswordLabel)).setVisibility(View.GONE);
					passwordField.setVisibility(View.GONE);
				}
				if (Operator.isSpecialType(service.serviceId)) {
					fromField = (EditText) findViewById(R.id.serviceFromField);
					fromField.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.serviceFromLabel)).setVisibility(View.VISIBLE);
				}
				// The signature field is shown only for these three service ids; otherwise
				// signField stays null and saveAccount stores an empty signature.
				if (service.serviceId == 1 || service.serviceId == 15 || service.serviceId == 14) {
					((TextView) findViewById(R.id.serviceSignLabel)).setVisibility(View.VISIBLE);
					signField = (EditText) findViewById(R.id.serviceSignField);
					signField.setVisibility(View.VISIBLE);
				}
				if (Operator.isCaptchaServiceKind(service.serviceId)) {
					((TextView) findViewById(R.id.serviceCCLabel)).setVisibility(View.VISIBLE);
					ccField = (EditText) findViewById(R.id.serviceCCField);
					ccField.setVisibility(View.VISIBLE);
				}
				if (Operator.isRestrictedType(service.serviceId)) {

					deleteSentCheckbox = (CheckBox) findViewById(R.id.serviceDeleteSentCheckbox);
					deleteSentCheckbox.setVisibility(View.VISIBLE);
				}
				// Runs after the optional fields are looked up, because populateFields fills only
				// the ones that are non-null.
				if (screenType == 2) {
					populateFields(intent);
					final Button deleteBtn = (Button) findViewById(R.id.buttonAccountDelete);
					deleteBtn.setVisibility(View.VISIBLE);
					deleteBtn.setOnClickListener(new AccountActionClickListener(this));
				}
				break;
		}
		final Button btn = (Button) findViewById(R.id.buttonAccountSave);
		btn.setOnClickListener(new AccountSettingsClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		switch(screenType) {
			case 1:
			menu.add(Menu.NONE, 1, Menu.NONE, R.string.save).setIcon(R.drawable.ic_menu_save);
			break;
			case 2:
			menu.add(Menu.NONE, 1, Menu.NONE, R.string.save).setIcon(R.drawable.ic_menu_save);
			menu.add(Menu.NONE, 2, Menu.NONE, R.string.delete).setIcon(R.drawable.ic_menu_delete);
			break;
			default:
			break;

		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		super.onOptionsItemSelected(item);

		// Only screen type 2 handles its menu items here; on screen type 1 the Save item is passed
		// to the superclass.
		switch(screenType) {
			case 1:
			default:
			return super.onOptionsItemSelected(item);

			case 2:
			switch(item.getItemId()) {
				case 1:
					saveAccount();
					return true;
				case 2:
					deleteAccount();
					return true;
				default:
					return super.onOptionsItemSelected(item);
				}
		}
	}

	/**
	 * Uses account, which only populateFields sets, on screen type 2; the caller gets result 2 and
	 * the removed account under "acc".
	 */
	final void deleteAccount() {
		RalbezoDatabase.getInstance(this).deleteAccountByNumber(account.accountId);
		final Intent intent = new Intent();
		intent.putExtra("acc", account);
		setResult(2,intent);
		finish();
	}


	/**
	 * The one stored fromNumber fills both the CC and From fields, whichever of them are shown.
	 */
	private void populateFields(final Intent intent) {
		if (intent != null) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				account = (Account) extras.get("account");
				usernameField.setText(account.username);

				if (passwordField != null) {
					passwordField.setText(account.password);
					passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				nameField.setText(account.name);
				if (ccField != null) {
					ccField.setText(account.fromNumber);
				}
				if (fromField != null) {
					fromField.setText(account.fromNumber);
				}
				if (deleteSentCheckbox != null) {
					deleteSentCheckbox.setChecked(account.deleteSent);
				}
			}
		}
	}

	/**
	 * Verify if account/service name does already exist and add a progressing number if necessary
	 */
	public String suggestName(String suggestedName) {
		// Example: suggesting "Foo" with existing accounts "foo" and "Foo_2": "foo" matches
		// case-insensitively, so collision is set; "Foo_2" contains an underscore, so one
		// character is skipped, the suffix "2" parses and newNumber becomes 3, giving "Foo_3".
		// With only "Foo" present the suffix is empty, parsing fails and the result is "Foo_1".
		try {
			final Account[] otherSms = RalbezoDatabase.getInstance(this).getActiveAccounts(1, false, false);
			boolean collision = false;
			int newNumber = 1;
			if (otherSms != null) {
				for (final Account a:otherSms) {
					if (a.name.toLowerCase().equals(suggestedName.toLowerCase())) {
						collision = true;
					}
					if (a.name.toLowerCase().startsWith(suggestedName.toLowerCase())) {
						// The underscore is searched for anywhere in the existing name, not only
						// right after the prefix; suffixes that are not integers are ignored.
						final boolean containsTrailingNumber = (a.name.indexOf("_") != -1);
						final String accNo = a.name.substring(suggestedName.length() + (containsTrailingNumber ? 1:0),a.name.length());
						try {
							final int accountNo = Integer.parseInt(accNo);
							if (accountNo >= newNumber) {
								newNumber = accountNo + 1;
							}
						} catch (final NumberFormatException e) {
							// nothing
						}
					}
				}
			}
			// Numbered names alone never trigger renaming; only an exact case-insensitive match
			// does.
			if (collision) {
				suggestedName = suggestedName + "_" + newNumber;
			}
		} catch (final Exception e) {

		}
		// If reading the accounts fails, the name is returned unchanged.
		return suggestedName;
	}

	/**
	 * Throws a RalbezoException with a user-facing message for the first rule broken. The sender is
	 * checked only when it is not empty.
	 */
	public void validateInput(final String accountName, final String username,
			final String password, final String fromNumber) throws RalbezoException {
		// Checks stop at the first failure, in this order: account name, username (labelled e-mail
		// for captcha-type services), password unless captcha-type, then the sender.
		if (Operator.isDoubleDigit(service.serviceId) && Util.isEmpty(accountName)) {
			throw new RalbezoException(getString(R.string.no_account_name));
		}

		if (Operator.isDoubleDigit(service.serviceId) && Operator.isDoubleDigitType(service.serviceId)) {
			String fieldName = getString(R.string.username_field_label);
			if (Operator.isCaptchaServiceType(service.serviceId)) {
				fieldName = getString(R.string.email_field_label);
			}
			if (Util.isEmpty(username)) {
				throw new RalbezoException(getString(R.string.no_field_empty, fieldName));
			} else if (!Operator.isCaptchaServiceType(service.serviceId) && Util.isEmpty(password)) {
				throw new RalbezoException(getString(R.string.err_pass_empty));
			}
		}
		if ((Operator.isCaptchaServiceKind(service.serviceId) ||Operator.isSpecialType(service.serviceId))
				&& !Util.isEmpty(fromNumber)) {
			try {
				Util.validateSender(fromNumber);
			} catch (final RalbezoException e) {
				// The message names the field that holds the sender: the SMS sender for
				// special-type services, otherwise the CC field.
				final String type = (Operator.isSpecialType(service.serviceId)) ? getString(R.string.sms_sender):getString(R.string.sender_field_not_valid_cc);
				throw new RalbezoException(getString(R.string.sender_field_not_valid_from,type));
			}

		}
	}
	final void saveAccount() {
		String accountName = nameField.getText().toString();
		usernameField = (EditText) findViewById(R.id.serviceUsernameField);
		String username = usernameField.getText().toString();
		String password = "";
		if (passwordField != null) {
			password = passwordField.getText().toString();
		}
		String fromNumber = "";
		// When both are shown, the From field wins over the CC field as the sender.
		if (fromField != null) {
			fromNumber = fromField.getText().toString();
		} else if (ccField != null) {
			fromNumber = ccField.getText().toString();
		}

		// On a validation error the message goes to dialog 0 and the screen stays open with the
		// input kept.
		try {
			validateInput(accountName, username, password, fromNumber);
		} catch (final RalbezoException e) {
			errorMessage = e.toString();
			showDialog(0);
			return;
		}
		String sign = "";
		if (signField != null) {
			sign = signField.getText().toString();
		}
		boolean deleteSent = false;
		if (deleteSentCheckbox != null) {
			deleteSent = deleteSentCheckbox.isChecked();
		}
		switch(screenType) {
			case 1:
				final Account newAccount = new Account(0L, 0, service.serviceId, accountName, username,password, sign, deleteSent, fromNumber);
				try {
					// The id returned by insertAccount is set on the object before it is handed
					// back under "acc"; an insert failure shows dialog 0 and keeps the screen
					// open.
					newAccount.accountId = RalbezoDatabase.getInstance(this).insertAccount(newAccount);
					final Intent intent = new Intent();
					intent.putExtra("acc", newAccount);
					setResult(1,intent);
					finish();
				} catch (final RalbezoException e) {
					errorMessage = e.toString();
					showDialog(0);
				}
				break;
			case 2:
				// The passed account is changed in place and then written, so the object returned
				// under "acc" carries the edits.
				account.name = accountName;
				account.username = username;
				account.password = password;
				account.sign = sign;
				account.deleteSent = deleteSent;
				account.fromNumber = fromNumber;
				RalbezoDatabase.getInstance(this).updateAccount(account);
				final Intent intent = new Intent();
				intent.putExtra("acc", account);
				setResult(3,intent);
				finish();
				break;
			default:
				break;
		}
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
		// Managed dialogs are created once per id and then reused, so the message is reset here on
		// each showDialog(0); without it a later error would show the first message.
		switch ( id ) {
			case 0:
				alert = ((AlertDialog)dialog);
				alert.setMessage(errorMessage);
				break;
			default:
				break;
		}
	}
}
