package com.ralbezo.activities;

import android.view.View;

/*-----------------------------------------------------------------------
 * Class:		NewOrExistentUserRegisterClickListener.java
 * 
 * Description:	Quando l'utente clicca sul pulsante di registrazione.
-----------------------------------------------------------------------*/
class NewOrExistentUserRegisterClickListener implements View.OnClickListener {
	/**
	 * Activity whose registration step runs on click. The clicked view is ignored, so the listener
	 * behaves the same on any button.
	 */
	final NewOrExistentUserActivity activity;

	/*
	 * Costruttore
	 */
	NewOrExistentUserRegisterClickListener(NewOrExistentUserActivity activity) {
		this.activity=activity;
	}
	
	/*
	 * Quando l'utente clicca il pulsante di registrazione
	 * 
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		activity.openRegistration();
	}
}
