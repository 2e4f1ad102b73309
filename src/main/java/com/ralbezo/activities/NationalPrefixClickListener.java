/*
 * Calls NationalPrefixActivity.savePrefix when the attached view is clicked.
 */
package com.ralbezo.activities;

import android.view.View;

class NationalPrefixClickListener implements View.OnClickListener {

	final NationalPrefixActivity activity;
	NationalPrefixClickListener(NationalPrefixActivity activity)
	{
		this.activity = activity;
	}
	public void onClick(View v) 
	{
		activity.savePrefix();
	}

}
