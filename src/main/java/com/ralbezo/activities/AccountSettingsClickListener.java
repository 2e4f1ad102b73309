package com.ralbezo.activities;

import android.view.View;

/*-----------------------------------------------------------------------
 * Class:		AccountSettingsClickListener
 * 
 * Description:	Ascoltatore per il pulsante "Impostazioni account".
-----------------------------------------------------------------------*/
class AccountSettingsClickListener implements View.OnClickListener {
	/**
	 * Activity whose account is saved on click. It is held for the listener's lifetime.
	 */
	final AccountActivity activity;

	/*
	 * Costruttore
	 */
	AccountSettingsClickListener(AccountActivity activity) {
		this.activity=activity;
	}

	/*
	 * Quando si clicca sul pulsante "Impostazioni account"
	 * 
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		// The clicked view is ignored.
		activity.saveAccount();
	}
}
