package com.ralbezo.activities;

import android.content.DialogInterface;
import android.widget.SimpleAdapter;

import java.util.HashMap;

/**
 * Inserts the chosen template into the message being written.
 */
class SmileyClickListener implements DialogInterface.OnClickListener {

	private final SimpleAdapter adapter;
	final SendMessageActivity activity;
	SmileyClickListener(SendMessageActivity activity, SimpleAdapter adapter)
	{
		this.activity = activity;
		this.adapter = adapter;
	}
	public final void onClick(DialogInterface dialog, int item) {
    	// The item is the row map at the clicked position, and its text sits under the "text" key.
    	HashMap template = (HashMap) adapter.getItem(item);
    	String testoTemplate = (String) template.get("text");
    	// Appends to existing text rather than replacing it.
    	activity.messageText.append(testoTemplate);
    }
}
