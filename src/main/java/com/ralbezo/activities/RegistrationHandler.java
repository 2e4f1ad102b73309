/*
 * Applies registration results posted to the activity's handler. Codes 2 and 6 show the error
 * dialog, 4 shows dialog 1, and 5 opens the confirm password screen. Code 3 builds a suggested
 * username from the phone number's last three digits and writes it into the field. It then sets
 * the not-available message and posts code 2, so the error dialog follows.
 */
package com.ralbezo.activities;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.util.Util;

class RegistrationHandler extends Handler {

	private final RegistrationActivity activity;

	RegistrationHandler(RegistrationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 2:
			activity.showErrorDialog();
			break;

		case 3:

			// append the last 3 digits of the phone number to the username
			String username = activity.username;
			String last3digits = "";

			if (!Util.isEmpty(activity.phoneNumber)) {

				if (activity.phoneNumber.length() >= 3) {
					last3digits = activity.phoneNumber
							.substring(activity.phoneNumber.length() - 3);
				}

				// With 50 as the limit, a 49-character name plus 3 digits would be 52, so three
				// characters are cut first: 46 + 3 = 49.
				if (username.length() + last3digits.length() > 50) {
					username = username.substring(0, username.length() - 3);
				}

				username = username + last3digits;

				EditText regUsernameField = (EditText) activity
						.findViewById(R.id.regUsernameField);
				regUsernameField.setText(username);
			}

			activity.errorMessage = activity.getString(
					R.string.ko_username_not_available, username);

			// post error after username is set..
			Message m = activity.responseHandler.obtainMessage(2);
			activity.responseHandler.sendMessage(m);

			break;

		case 4:
			activity.showDialog(1);
			break;

		case 5:
			activity.openConfirmPasswordScreen();
			break;

		case 6:
			activity.showErrorDialog();
			break;

		}
	}
}
