package com.ralbezo.activities;

import android.view.View;

class SendResultCloseClickListener implements View.OnClickListener {

	private final SendResultActivity activity;

	SendResultCloseClickListener(SendResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
        // close dialog and return to activity that invoked it
        this.activity.setResult(2);
        // Result 2 is set before finish so the invoking activity receives it.
        this.activity.finish();
	}
}
