/*
 * Builds the account preference screen: on every resume it rebinds the fixed entries (new number,
 * profile, login) and rebuilds the services, social network and signature sections from
 * RalbezoDatabase, so changes made in child screens show on return. Each entry opens its screen
 * through its own click listener, and onActivityResult closes this screen for the child result
 * codes it handles.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.model.Account;
import com.ralbezo.model.ServiceInfo;
import com.ralbezo.util.Util;

public class AccountPreferenceActivity extends CustomPreferenceActivity {
	protected int requestCode;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.account_preferences_layout);

		setTitleText(R.string.account);
	}

	@Override
	protected void onResume() {
		// Each section is emptied with removeAll before refilling, so repeated resumes do not
		// duplicate entries.
		bindNewNumber();
		getUpdateTime();
		bindLogin();
		loadServices();

		loadSocialNetworks();

		loadSignatures();
		super.onResume();
	}


	private void getUpdateTime() {
		Preference pref = (Preference) findPreference("my_profile");
		pref.setOnPreferenceClickListener(new MyProfileClickListener(this));
	}

	private void loadServices() {
		final PreferenceCategory section = (PreferenceCategory) findPreference("section_services");
		final Account[] accounts = RalbezoDatabase.getInstance(this).getActiveAccounts(1, false, true);
		section.removeAll();
		if (accounts != null){
			for(final Account a:accounts) {
				final Preference p = new Preference(this);
				String name = a.name;
				// Names with the "SMS " prefix are shown without it, passed through
				// Util.formatName; the account itself is not changed.
				if (name.startsWith("SMS ")) {
					name = Util.formatName(name.replaceFirst("SMS ", ""));
				}
				p.setTitle(name);
				p.setOnPreferenceClickListener(new AccountEditClickListener(this, a));
				p.setSummary(a.username);
				section.addPreference(p);
			}
		}

		// Appended after the accounts, so the add-new entry is always last, also when there are no
		// accounts.
		final Preference emptyPref = new Preference(this);
		emptyPref.setTitle(R.string.add_new);
		emptyPref.setOnPreferenceClickListener(new ServiceListClickListener(this));
		section.addPreference(emptyPref);
	}


	private void loadSignatures() {
		final PreferenceCategory section = (PreferenceCategory) findPreference("section_sms_signature");
		// Unlike loadServices this queries with the last flag false, and each entry's summary is
		// the account's signature.
		final Account[] accounts = RalbezoDatabase.getInstance(this).getActiveAccounts(1, false, false);
		section.removeAll();
		if (accounts != null){
			for(final Account a:accounts) {
				final Preference p = new Preference(this);
				String name = a.name;
				if (name.startsWith("SMS ")) {
					name = Util.formatName(name.replaceFirst("SMS ", ""));
				}
				p.setTitle(name);
				p.setOnPreferenceClickListener(new SignatureClickListener(this, a));
				p.setSummary(a.sign);
				section.addPreference(p);
			}
		}
	}

	private void bindNewNumber() {
		final Preference pref = findPreference("associate_new_number");
		pref.setOnPreferenceClickListener(new AssociateNumberClickListener(this));
	}

	private void loadSocialNetworks() {
		final PreferenceCategory section = (PreferenceCategory) findPreference("section_social_networks");
		final ServiceInfo[] accounts = RalbezoDatabase.getInstance(this).getStatusUpdateServices();
		section.removeAll();
		// The array from getStatusUpdateServices is iterated directly, so it must not be null; a
		// service without a username gets no summary.
		for(final ServiceInfo a:accounts) {
			final Preference p = new Preference(this);
			p.setTitle(a.getServiceName());
			final String username = a.getUsername();
			if (username != null) {
				p.setSummary(username);
			}
			p.setOnPreferenceClickListener(new AccountServiceClickListener(this, a));
			section.addPreference(p);
		}
	}

	@Override
	protected void onActivityResult(final int requestCodeOrig, final int resultCode, final Intent data) {
		// Only results for the code held in the requestCode field are handled: 25 and 13 both pass
		// 25 up to this screen's caller before finishing, while 10 finishes with no result set.
		if (requestCodeOrig == this.requestCode) {
			if (resultCode == 25 || resultCode == 13) {
				setResult(25);
				finish();

			} else if (resultCode == 10) {
				finish();
			}
		}
		super.onActivityResult(requestCodeOrig, resultCode, data);
	}
	private void bindLogin() {
		Preference pref = findPreference("login");
		String us = PreferenceStore.getString(this, "us","");
		// Shows the stored "us" string, or nothing when none is saved.
		pref.setSummary(us);
		pref.setOnPreferenceClickListener(new AccountLoginClickListener(this));
	}
}
