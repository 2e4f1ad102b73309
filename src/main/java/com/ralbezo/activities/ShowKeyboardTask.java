/*
 * TimerTask that toggles the soft keyboard after a delay: it opens the keyboard if hidden and
 * closes it if shown, hiding with HIDE_NOT_ALWAYS.
 */
package com.ralbezo.activities;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
	private final GenericActivity activity;
	
	ShowKeyboardTask(GenericActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
