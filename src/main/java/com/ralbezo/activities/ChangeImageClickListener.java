package com.ralbezo.activities;

import android.view.View;

class ChangeImageClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;
  
	ChangeImageClickListener(SendMessageActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		activity.showSourceChooser();
	}
}
