/*
 * Click handler that asks the template screen to create a new message template; the clicked view
 * is ignored.
 */
package com.ralbezo.activities;

import android.view.View;

class TemplateClickListener implements View.OnClickListener {
	private final MessageTemplateActivity activity;
  
	TemplateClickListener(MessageTemplateActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		activity.createTemplate();
	}
}
