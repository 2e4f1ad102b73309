package com.ralbezo.activities;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;
  
	SubmitClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		activity.submitMessage();
	}
}
