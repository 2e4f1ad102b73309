package com.ralbezo.activities;

import android.view.View;

/*-----------------------------------------------------------------------
 * Class:		NewOrExistentUserLoginClickListener.java
 * 
 * Description:	Ascoltatore per quando l'utente clicca sul pulsante di
 * 				login.
-----------------------------------------------------------------------*/
class NewOrExistentUserLoginClickListener implements View.OnClickListener {
	/**
	 * Activity whose login step runs on click. The clicked view is ignored, so the listener
	 * behaves the same on any button.
	 */
	final NewOrExistentUserActivity activity;

	/*
	 * Costruttore
	 */
	NewOrExistentUserLoginClickListener(NewOrExistentUserActivity activity) {
		this.activity=activity;
	}
	
	/*
	 * Quando l'utente clicca sul pulsante di login
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		activity.openLogin();
	}
}
