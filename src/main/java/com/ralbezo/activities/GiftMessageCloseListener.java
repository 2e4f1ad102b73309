/*
 * On close, saves the gift message before finishing GiftMessageActivity, so the text is stored
 * whenever the screen is closed this way.
 */
package com.ralbezo.activities;

import android.view.View;

class GiftMessageCloseListener implements View.OnClickListener
{

	final GiftMessageActivity activity;
	GiftMessageCloseListener(GiftMessageActivity activity)
	{
		this.activity = activity;
	}
	public void onClick(View v) 
	{
		activity.saveGiftMessage();
		activity.finish();
	}
}
