/*
 * Lets the user choose between a socket and an HTTP connection, stored as "uh" (true means HTTP).
 * onCreate checks the radio that matches the stored value; the back key saves the choice and
 * closes the screen, asking ContinueConnectionManagerService to restart when the type changed and
 * "cc" is on.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.services.ContinueConnectionManagerService;

public class ConnectionTypeSettingsActivity extends GenericActivity {


	private static final String TAG = ConnectionTypeSettingsActivity.class.getCanonicalName();
	private RadioButton socketRadio;
	private RadioButton httpRadio;

	public ConnectionTypeSettingsActivity() {
		super(R.layout.connection_type, R.string.setup_connection_type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.socketRadio = (RadioButton)findViewById(R.id.checkBoxSocket);
		this.httpRadio = (RadioButton)findViewById(R.id.checkBoxHttp);
		
		if (!PreferenceStore.getBoolean(this, "uh", false))
			this.socketRadio.setChecked(true);
		else this.httpRadio.setChecked(true);	

	}


	private void saveConnectionType() {

		// A change shows as equality: stored false (socket) with HTTP now checked gives false ==
		// false, true; stored false with socket checked gives false == true, false.
		boolean typeChanged = (PreferenceStore.getBoolean(this, "uh", false) == socketRadio.isChecked());
		
		if(this.socketRadio.isChecked())
			PreferenceStore.putBoolean(this, "uh", false);
		else PreferenceStore.putBoolean(this, "uh", true);
		
		// Defaults to true, so the restart happens unless continuous connection was turned off
		// explicitly.
		boolean continuousConnection = PreferenceStore.getBoolean(this, "cc", true);

		//if necessary restart the service
		if(typeChanged && continuousConnection) {
			Intent intent = new Intent(this, ContinueConnectionManagerService.class);
			// The service gets a "restart" action extra rather than a stop and a new start.
			intent.putExtra("action", "restart");
			startService(intent);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveConnectionType();
			this.finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
