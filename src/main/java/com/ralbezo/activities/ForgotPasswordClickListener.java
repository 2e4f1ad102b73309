package com.ralbezo.activities;

import android.content.Intent;
import android.view.View;

import com.ralbezo.prefs.PreferenceStore;

class ForgotPasswordClickListener implements View.OnClickListener {

	private final LoginActivity activity;

	ForgotPasswordClickListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// click to open change password dialog enter phone
		PreferenceStore.putBoolean(activity, "cpw", activity.screenType == 0);

		Intent i = new Intent(activity, ChangePasswordEnterPhone.class);
		// Screen type 0 stores cpw as true; type 1 sets the fromsettings extra instead; other types set
		// neither.
		i.putExtra("fromsettings", activity.screenType == 1);
		
		activity.startActivityForResult(i, 2);
	}
}
