/*
 * AdWhirl listener for CustomPreferenceActivity that holds the activity and layout but has an
 * empty adWhirlGeneric callback.
 */
package com.ralbezo.activities;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlListener;

class CustomPreferenceAdListener implements AdWhirlListener
{
	private final AdWhirlLayout layout;
	final CustomPreferenceActivity activity;
	CustomPreferenceAdListener(CustomPreferenceActivity activity, AdWhirlLayout layout)
	{
		this.activity = activity;
		this.layout = layout;
	}
	public void adWhirlGeneric()
  	{
  	}

}
