/*
 * Shows a short text from the starting intent's "textToShow" extra in a popup-style screen, with
 * the "contact" extra as its title.
 */
package com.ralbezo.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.ralbezo.R;

public class TempSMSPopup extends GenericActivity {

	public TempSMSPopup() {
		// A title resource is given so that setTitleText can show the contact in the title bar.
		super(R.layout.temp_popup_for_sms, R.string.app_name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = (TextView) findViewById(R.id.tempSMSText);
		Bundle b = getIntent().getExtras();
		this.setTitleText(b.getString("contact"));
		text.setText(b.getString("textToShow"));
	}

}
