/*
 * Lets the welcome screen finish with RESULT_OK only once both the service-terms and privacy
 * checkboxes are ticked.
 */
package com.ralbezo.activities;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.ralbezo.R;

class WelcomeAcceptClickListener implements View.OnClickListener
{
	final WelcomeActivity activity;

	WelcomeAcceptClickListener(WelcomeActivity activity)
	{
		this.activity = activity;
	}
	public void onClick(View v) 
	{
		CheckBox privacyCheck = (CheckBox) activity.findViewById(R.id.CheckBoxPrivacy);
		CheckBox serviceCheck = (CheckBox) activity.findViewById(R.id.CheckBoxService);
		// Service terms are checked first, so with both boxes unticked only the terms error is
		// shown; the privacy error appears only after the terms are accepted.
		if (!serviceCheck.isChecked())
		{
			activity.errorMessage = activity.getString(R.string.err_terms_not_accepted);
			activity.showErrorDialog();
		}
		else
			if (!privacyCheck.isChecked())
			{
				activity.errorMessage = activity.getString(R.string.err_privacy_not_accepted);
				activity.showErrorDialog();
			}
			else
			{
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
	}
}
