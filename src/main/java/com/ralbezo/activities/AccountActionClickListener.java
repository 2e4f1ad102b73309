package com.ralbezo.activities;

import android.view.View;

/*-----------------------------------------------------------------------
 * Class:		AccountActionClickListener
 * 
 * Description:	Ascoltatore per il pulsante di azione dell'account.
-----------------------------------------------------------------------*/
class AccountActionClickListener implements View.OnClickListener {
	/**
	 * Activity the click is passed to. The view argument is not used.
	 */
	final AccountActivity activity;

	/*
	 * Costruttore
	 */
	AccountActionClickListener(AccountActivity activity) {
		this.activity=activity;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		activity.deleteAccount();
	}
}
