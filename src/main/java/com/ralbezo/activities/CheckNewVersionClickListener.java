package com.ralbezo.activities;

import android.preference.Preference;

import com.ralbezo.R;
import com.ralbezo.net.PacketFactory;
import com.ralbezo.net.Payload;
import com.ralbezo.net.RequestSender;

class CheckNewVersionClickListener implements Preference.OnPreferenceClickListener {
	final RalbezoPreferencesActivity activity;

	/*
	 * Costruttore
	 */
	CheckNewVersionClickListener(RalbezoPreferencesActivity activity) {
		this.activity=activity;
	}

	/*
	 * Verifico se esiste una nuova versione dell'applicazione.
	 * 
	 * (non-Javadoc)
	 * @see android.preference.Preference.OnPreferenceClickListener#onPreferenceClick(android.preference.Preference)
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Vado a verificare che esista una nuova versione
		Payload payload=PacketFactory.createBasicPacket();

		// Cleared so an earlier error is not reported for this check.
		activity.errorMessage=null;
		// The connection is created on first use and reused afterwards.
		if (activity.connection==null) {
			activity.connection=RequestSender.getInstance();
		}
		// Mostro lo stato della verifica
		activity.showStatus(activity.getString(R.string.checking_new_version_availability));
		// The activity itself receives the reply. Returning true marks the click handled.
		activity.connection.send(payload, activity, false, false);
		return true;
	}
}
