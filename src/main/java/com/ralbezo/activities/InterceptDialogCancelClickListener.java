package com.ralbezo.activities;

import android.view.View;

class InterceptDialogCancelClickListener implements View.OnClickListener {

	final InterceptChangePasswordSmsDialogActivity activity;
	
	/*
	 * Costruttore
	 */
	InterceptDialogCancelClickListener(InterceptChangePasswordSmsDialogActivity activity) {
		this.activity=activity;
	}
	
	/*
	 * Quando premo il pulsante di cancellazione
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Result 332 marks cancellation. The confirm button uses 11.
		activity.setResult(332);
		activity.finish();
	}
}
