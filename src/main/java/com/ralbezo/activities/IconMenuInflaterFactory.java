/*
 * LayoutInflater factory that builds icon menu item views itself and queues a
 * MenuBackgroundRunnable for each on the current thread, so the runnable runs after onCreateView
 * returns the view.
 */
package com.ralbezo.activities;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

class IconMenuInflaterFactory implements LayoutInflater.Factory {
	private final GenericActivity activity;
	
	IconMenuInflaterFactory(GenericActivity activity) {
		this.activity = activity;
	}
	
 /**
	 * Inflates icon menu item views and posts a MenuBackgroundRunnable for
	 * each one created.
	 */
 public View onCreateView(String name, Context context, AttributeSet attrs) {
		if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
	    try {
				View view = activity.getLayoutInflater().createView(name, null, attrs);

				new Handler().post(new MenuBackgroundRunnable(this, view));
				return view;
	    } catch (InflateException | ClassNotFoundException e) {
	    }
		}
		
		// Null lets LayoutInflater create the view the normal way, both for other tags and after a
		// creation that failed.
		return null;
 }
}
