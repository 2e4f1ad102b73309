package com.ralbezo.activities;

import android.util.Log;

class CreditWriteRunnable implements Runnable {
	final RalbezoPreferencesActivity activity;
	private final String credit;
	private final String currency;

	/*
	 * Costruttore
	 */
	CreditWriteRunnable(RalbezoPreferencesActivity activity, String credit, String currency) {
		this.activity=activity;
		this.credit=credit;
		this.currency=currency;
	}

	/*
	 * Scrive il credito dell'utente.
	 * 
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// A null credit or a non-numeric currency is only logged, and the summary stays unchanged.
		// E.g. credit "5" with currency "2" gives "5 US dollars".
		try {
			StringBuffer creditValue = new StringBuffer(this.credit);
			//currency 2 means US dollars, anything else euro
			if(currency!=null && Integer.parseInt(currency)==2)
				creditValue.append(" US dollars");
			else
				creditValue.append(" euro");
			activity.creditSummary=creditValue.toString();
			activity.setCreditSummary(activity.creditSummary);
		} catch (Exception e) {
			Log.d(RalbezoPreferencesActivity.logTag, "Error writing the credit of user");
		}
	}
}
