package com.ralbezo.activities;

import android.view.View;

class InterceptDialogConfirmClickListener implements View.OnClickListener {

	final InterceptChangePasswordSmsDialogActivity activity;
	
	/*
	 * Costruttore
	 */
	InterceptDialogConfirmClickListener(InterceptChangePasswordSmsDialogActivity activity) {
		this.activity=activity;
	}
	
	/*
	 * Quando premo il pulsante di conferma
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Result 11 marks confirmation. The cancel button uses 332.
		activity.setResult(11);
		activity.finish();
	}
}
