package com.ralbezo.activities;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.a_2;

/**
 * Listener bound to an ad layout.
 */
class CustomPreferenceAdListener implements a_2
{
	private final AdWhirlLayout layout;
	final CustomPreferenceActivity activity;
	CustomPreferenceAdListener(CustomPreferenceActivity activity, AdWhirlLayout layout)
	{
		this.activity = activity;
		this.layout = layout;
	}
	/**
	 * Empty body, so this callback has no effect.
	 */
	public void a()
  	{
  	}

}
