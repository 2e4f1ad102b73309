/*
 * OK handler for the SMS confirmation screen: it sets result code 334 before finishing, so the
 * caller receives that code.
 */
package com.ralbezo.activities;

import android.view.View;

class InterceptConfirmOkListener implements View.OnClickListener {

	final InterceptConfirmationSmsDialogActivity activity;

	InterceptConfirmOkListener(InterceptConfirmationSmsDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(334);
		activity.finish();

	}

}
