/*
 * Keeps MessageTemplateEditActivity's counter in step with the template by passing the full text
 * to updateCounter after each edit; the other two TextWatcher callbacks are empty.
 */
package com.ralbezo.activities;

import android.text.Editable;
import android.text.TextWatcher;

class TemplateTextWatcher implements TextWatcher {

	final MessageTemplateEditActivity activity;
	TemplateTextWatcher(MessageTemplateEditActivity activity)
	{
		this.activity = activity;
	}
	public void afterTextChanged(Editable arg0) {
		activity.updateCounter(arg0.toString());
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

}
