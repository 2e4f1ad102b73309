/*
 * Screen that reuses the SMS-sending setup of SendPasswordViaSMSActivity with its own layout and
 * title, and adds two buttons: one checks whether the SMS was received and one sends it again.
 * onCreate copies three intent extras into fields declared by the superclass, then gives each
 * button a listener that holds this activity.
 */
package com.ralbezo.activities;

import android.os.Bundle;
import android.widget.Button;

import com.ralbezo.R;

/**
 * Lets the user check the reception of the validation SMS or send it again.
 */
public class CheckSMSServerReceptionResultActivity extends SendPasswordViaSMSActivity {
  
	public CheckSMSServerReceptionResultActivity() {
		super(R.layout.validate_phone_number_check, R.string.validate_phone_number_title);
	}

	@Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The extras are read without a null check, and the values go into fields declared by
    // SendPasswordViaSMSActivity rather than into this class.
    Bundle extras = this.getIntent().getExtras();
    fromRalbezoActivity = extras.getBoolean("fromRalbezoActivity");
    newUserSubscribing = extras.getBoolean("newUserSubscirbing");
    password = extras.getString("password");
    
    Button checkButton = (Button) findViewById(R.id.check_sms_btn);
    checkButton.setOnClickListener(new CheckReceptionClickListener(this));
    
    Button retryButton = (Button) findViewById(R.id.resend_validate_sms_btn);
    retryButton.setOnClickListener(new RetryReceptionClickListener(this));
  }
  
  @Override
  protected void openReceptionCheck() {
    this.dismissProgress();
  }
  
}
