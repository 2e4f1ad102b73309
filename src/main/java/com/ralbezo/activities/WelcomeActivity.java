package com.ralbezo.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.ralbezo.R;

public class WelcomeActivity extends GenericActivity {

	public WelcomeActivity() {
		super(R.layout.welcome, R.string.congratulations);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView serviceText = (TextView) findViewById(R.id.CheckBoxServiceText);
		serviceText.setOnClickListener(new TermsClickListener(this));

		TextView privacyText = (TextView) findViewById(R.id.CheckBoxPrivacyText);
		privacyText.setOnClickListener(new WelcomePrivacyClickListener(this));

		Button enterBtn = (Button) findViewById(R.id.enter);
		enterBtn.setOnClickListener(new WelcomeAcceptClickListener(this));
	}
	
	/**
	 * Open the URL in the default browser
	 * @param strUrl
	 */
	protected void openUrl(String strUrl){
		// strUrl must carry a scheme. If no app handles the intent, startActivity throws
		// ActivityNotFoundException.
		Intent goToUrl = new Intent(Intent.ACTION_VIEW,	Uri.parse(strUrl));
		startActivity(goToUrl);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		
		// Back finishes with result 0, so the caller can tell this exit from the enter button's.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			setResult(0);
			finish();
			ret=true;
		} else {
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
