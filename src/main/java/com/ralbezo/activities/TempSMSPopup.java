package com.ralbezo.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.ralbezo.R;

public class TempSMSPopup extends GenericActivity {

	public TempSMSPopup() {
		super(R.layout.temp_popup_for_sms);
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
