/*
 * TimerTask that hides the soft keyboard for the given view's window after a scheduled delay; with
 * HIDE_NOT_ALWAYS, a keyboard shown with SHOW_FORCED stays up.
 */
package com.ralbezo.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class HideKeyboardTask extends TimerTask {
	private final GenericActivity activity;
	private final View view;
	
	HideKeyboardTask(GenericActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}
	
	public void run() {
		InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
