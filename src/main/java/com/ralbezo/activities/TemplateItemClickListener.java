/*
 * List item handler that opens the tapped template for editing.
 */
package com.ralbezo.activities;

import android.view.View;
import android.widget.AdapterView;

import com.ralbezo.contacts.messages.TextCountRecord;

class TemplateItemClickListener implements AdapterView.OnItemClickListener {
	private final MessageTemplateActivity activity;
  
	TemplateItemClickListener(MessageTemplateActivity activity) {
		this.activity = activity;
	}
	
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		// pos indexes templates directly, so the adapter must list the templates in the same
		// order.
		activity.editTemplate((TextCountRecord)activity.templates.get(pos));
	}
}
