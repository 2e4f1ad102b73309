package com.ralbezo.activities;

import android.text.Editable;
import android.text.TextWatcher;

class CharCountWatcher implements TextWatcher {
    private final SendMessageActivity activity;
  
    CharCountWatcher(SendMessageActivity activity) {
      this.activity = activity;
    }
    
	/**
	 * Sets spinnerChanged on the first non-null change only; nothing here clears it.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!activity.spinnerChanged && s != null) {
			activity.spinnerChanged = true;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//	Do nothing.
	}

	public void afterTextChanged(Editable s) {
		// The length is stored first so updateCharCounter and handleTextChanged see the current
		// value.
		activity.textLength = s.length();
		activity.updateCharCounter(activity.textLength);
		SendMessageActivity.handleTextChanged(activity, s.toString());
	}
}
