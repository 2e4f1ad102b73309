/*
 * Shows how many gift SMS the user received, adds the invitation count only when it is positive,
 * and wires the close button to GiftMessageCloseListener.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;

public class GiftMessageActivity extends GenericActivity {

	
	public GiftMessageActivity() {
		super(R.layout.gift_messages, R.string.gift_activity_title);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extrasBundle = getIntent().getExtras();
		int giftSMSReceived = extrasBundle.getInt("giftSMSReceived");
		int giftSMSIviting = extrasBundle.getInt("giftSMSInviting");
		
		TextView textView = (TextView)findViewById(R.id.messageForGiftSMS);
		String textViewString = getString(R.string.setup_gift_message, giftSMSReceived);
		// Example: received 3 and inviting 0 gives only the first sentence; inviting 2 appends the
		// second text with 2 filled in. A missing extra reads as 0.
		textViewString = giftSMSIviting <= 0 ? 
						 textViewString :
						 textViewString + getString(R.string.setup_gift_message_2,giftSMSIviting);
		textView.setText(textViewString);
		
		Button button = (Button)findViewById(R.id.buttonGo);
		button.setOnClickListener(new GiftMessageCloseListener(this));
	}	
	
	/**
	 * Marks the gift notice as shown ("gs"), so RalbezoActivity.continueStartup does not open it again.
	 */
	final void saveGiftMessage() {
		PreferenceStore.putBoolean(this, "gs", true);
	}
	
	/**
	 * Starts ShortcutActivity without finishing this screen.
	 */
	final void launchShortcutActivity() {
		
		Intent shortCutIntent = new Intent(this,ShortcutActivity.class);
		startActivity(shortCutIntent);
	}	
}
