/*
 * Handles submit on the change-password-with-code screen. It copies both password fields into the
 * activity and validates them locally, then shows a progress message. It then sends a packet of
 * the new password, code and phone through the request sender. A validation failure stores the
 * error text, shows dialog 0 and stops before any request is sent.
 */
package com.ralbezo.activities;

import android.view.View;

import com.ralbezo.R;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;

class ChangePasswordWithCodeSubmitListener implements View.OnClickListener {

	private final ChangePasswordWithCodeActivity activity;

	ChangePasswordWithCodeSubmitListener(
			ChangePasswordWithCodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		/* retrieve view value */
		activity.password = activity.passwordField.getText().toString();
		activity.repeatPassword = activity.repeatPasswordField.getText()
				.toString();

		try {
			/* client side validations */
			activity.validatePassword();
		} catch (RalbezoException e) {
			activity.errorMessage = e.toString();
			activity.showDialog(0);
			return;
		}
		/* show wait dialog */
		activity.showProgressResource(R.string.change_password_in_progress);

		// The sender is fetched lazily, so one already set on the activity is reused.
		if (activity.requestSender == null) {
			activity.requestSender = RequestSender.getInstance();
		}

		activity.scheduleViewUpdate(activity.passwordField);

		/* make new request */
		Payload p = PacketFactory.createTwoFieldPacket(activity.password,
				activity.code, activity.phone);
		activity.requestSender.send(p, activity, false, false);
	}
}
