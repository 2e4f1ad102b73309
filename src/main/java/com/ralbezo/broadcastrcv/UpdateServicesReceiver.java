package com.ralbezo.broadcastrcv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbezo.activities.AccessActivity;
import com.ralbezo.activities.GenericActivity;
import com.ralbezo.activities.LoginActivity;
import com.ralbezo.activities.RalbezoPreferencesActivity;
import com.ralbezo.activities.RegistrationActivity;
import com.ralbezo.activities.SendMessageActivity;
import com.ralbezo.net.ServerResponse;

/**
 * Receives "com.ralbezo.notifyUpdateServicesCompleted" from ServicesUpdater for the screen that
 * started the update. Success carries "updateAppFlag"; an error carries "com.ralbezo.message"
 * (and "com.ralbezo.updateType") instead.
 */
public class UpdateServicesReceiver extends BroadcastReceiver {

	/**
	 * The screen that waits for the update, except RalbezoPreferencesActivity.
	 */
	private GenericActivity activity;
	private RalbezoPreferencesActivity preferencesActivity;
	/**
	 * The login reply stored by setListener; LoginActivity handles it once the update is done.
	 */
	private ServerResponse response;

	public UpdateServicesReceiver(AccessActivity activity) {
		this.activity = activity;
	}

	public UpdateServicesReceiver(LoginActivity activity) {
		this.activity = activity;
	}

	public UpdateServicesReceiver(RegistrationActivity activity) {
		this.activity = activity;
	}

	public UpdateServicesReceiver(SendMessageActivity activity) {
		this.activity = activity;
	}

	public UpdateServicesReceiver(RalbezoPreferencesActivity activity) {
		this.preferencesActivity = activity;
	}

	public void setListener(ServerResponse response) {
		this.response = response;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("updateAppFlag")) {
			if (preferencesActivity != null) {
				preferencesActivity.handleUpdateResult(intent.getIntExtra("updateAppFlag", 0));
			} else if (activity instanceof AccessActivity) {
				((AccessActivity) activity).submitPhoneNumber();
			} else if (activity instanceof LoginActivity) {
				((LoginActivity) activity).handleResponse(response);
			} else if (activity instanceof RegistrationActivity) {
				((RegistrationActivity) activity).finishRegistration();
			} else {
				// The send result kept while the services were updated is shown now.
				((SendMessageActivity) activity).onNoCredits();
			}
		} else {
			String message = intent.getStringExtra("com.ralbezo.message");
			if (preferencesActivity != null) {
				preferencesActivity.showError(message);
			} else {
				activity.showErrorText(message);
			}
		}
	}
}
