package com.ralbezo.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the credentials as changed, so leaving with BACK asks before discarding them.
 */
class ConfigChangeWatcher implements TextWatcher {
	private final StatusUpdateServicesConfigActivity activity;

	ConfigChangeWatcher(StatusUpdateServicesConfigActivity activity) {
		this.activity = activity;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		activity.hasUnsavedChanges = true;
	}
}
