/*
 * Handles the registration submit click by reading username, phone and email from their fields and
 * validating them locally. If they pass, it marks a pending services update and sends the
 * registration request with true. A failed validation stores the exception text, shows dialog 0
 * and returns without sending anything.
 */
package com.ralbezo.activities;

import android.view.View;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.error.RalbezoException;

class RegistrationSubmitClickListener implements View.OnClickListener {

	private final RegistrationActivity activity;

	RegistrationSubmitClickListener(RegistrationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		EditText regUsernameField = (EditText) activity
				.findViewById(R.id.regUsernameField);

		EditText regPhoneNumberField = (EditText) activity
				.findViewById(R.id.regPhoneNumberField);

		EditText regEmailField = (EditText) activity
				.findViewById(R.id.regEmailField);

		String username = regUsernameField.getText().toString();

		String phone = regPhoneNumberField.getText().toString();

		String email = regEmailField.getText().toString();

		try {
			/* client side validation */
			activity.validateFields(username, null, email, phone, false);
		} catch (RalbezoException e) {
			activity.errorMessage = e.toString();
			activity.showDialog(0);
			return;
		}

		// The flag is set before sendRegistrationRequest so that call can already see it.
		activity.pendingServicesUpdate = true;
		activity.sendRegistrationRequest(true);
	}

}
