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
		PreferenceStore.putBoolean(activity, "cpw", activity.mode == 0);

		Intent i = new Intent(activity, ChangePasswordEnterPhone.class);
		// Mode 0 stores cpw as true; mode 1 sets the fromsettings extra instead; other modes set
		// neither.
		i.putExtra("fromsettings", activity.mode == 1);
		
		activity.startActivityForResult(i, 2);
	}
}
