/*
 * Cancel handler for the SMS confirmation screen: it sets result code 332 before finishing, so the
 * caller receives that code.
 */
package com.ralbezo.activities;

import android.view.View;

class InterceptConfirmCancelListener implements View.OnClickListener {

	final InterceptConfirmationSmsDialogActivity activity;

	InterceptConfirmCancelListener(
			InterceptConfirmationSmsDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(332);
		activity.finish();
	}
}
