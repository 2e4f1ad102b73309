/*
 * Click listener that hands every click to sendConfiguration on the RalbezoSenderConfiguration
 * screen it holds.
 */
package com.ralbezo.activities;

import android.view.View;

class SenderButtonClickListener implements View.OnClickListener {

	final RalbezoSenderConfiguration activity;

	SenderButtonClickListener(RalbezoSenderConfiguration configurationActivity) {
		this.activity = configurationActivity;
	}

	@Override
	public void onClick(View v) {
		activity.sendConfiguration();
	}

}
