/*
 * Lock screen that compares the typed code with the one AccessCodeConfigActivity stored under
 * preference "bec", decrypting it with SimpleCrypto. A match finishes with result 100 and starts
 * the intent passed in "intent_to_delivery", if there is one. A mismatch shows an error and clears
 * the field. Back finishes with result 200 and turns a pending intent into a delivery notification
 * instead.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.NotificationHelper;
import com.ralbezo.util.SimpleCrypto;

/**
 * Activity through which the user is asked the access code
 * that protects the app
 */
public class AccessCodeActivity extends GenericActivity{

	EditText codeField;
    Button confirmButton;
  
    private static final String TAG4 = AccessCodeActivity.class.getCanonicalName();
    
    /**
     * Set in onCreate from the "intent_to_delivery" extra; stays null when no extra was passed.
     */
    Intent pendingIntent = null;

    /**
     * @see com.ralbezo.activities.GenericActivity#GenericActivity(int, int)
     **/
    public AccessCodeActivity(){
    	super(R.layout.access_code_request, R.string.app_protection);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            bindViews();

            // an intent to start once the code has been confirmed
            if (getIntent().hasExtra("intent_to_delivery"))
            	pendingIntent = (Intent) getIntent().getParcelableExtra("intent_to_delivery");
       
	}

    /**
     * Binds views/view components to listeners
     */
    private void bindViews(){
        codeField = (EditText) findViewById(R.id.access_code);
        confirmButton = (Button) findViewById(R.id.confirmButton);

        confirmButton.setOnClickListener(new AccessCodeClickListener(this));
}
	
	protected void verifyAccessCode() {
		String encryptedCode = PreferenceStore.getString(this, "bec", "");
		String savedWritten;
		try {
			savedWritten = SimpleCrypto.decrypt("YOUR_ACCESS_CODE_KEY", encryptedCode);
			String accessCode = codeField.getText().toString();
			
			// The comparison is exact and case-sensitive, so a code with an extra space counts as
			// wrong.
			if (!savedWritten.equals(accessCode)) {
				errorMessage = getString(R.string.wrong_code);
				showErrorDialog();
				codeField.setText("");
			} else {
				setResult(100);
				scheduleViewUpdate(getCurrentFocus());
				
				// start the pending intent, if there is one
				if (pendingIntent != null){
					// The pending intent is started before finish, so the user lands on it right
					// after unlocking.
					startActivity(pendingIntent);
				}
				
				finish();
			}
			
		} catch (Exception e) {
			// A decryption failure is only logged; the screen stays open and no error dialog is
			// shown.
			Log.e(TAG4,"Error during decrypt: "+e);			
		}
        	
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Result 200 tells the caller that the user left with Back, not with a successful
    		// unlock (100).
    		setResult(200);
    		if (pendingIntent!=null)
    			NotificationHelper.showDeliveryNotification(this,  pendingIntent);
    		finish();    		
    	}
    	return super.onKeyDown(keyCode, msg);
	}
	
}
