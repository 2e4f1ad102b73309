/*
 * Screen for setting the access code. saveAccessCode checks the two fields in turn and stops at
 * the first failure with an error dialog. A code that passes is encrypted with SimpleCrypto and
 * stored under "bec", the preference AccessCodeActivity reads. The screen then finishes with
 * result 230.
 */
package com.ralbezo.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;
import com.ralbezo.util.SimpleCrypto;
import com.ralbezo.util.Util;

/**
 * Activity for access code configuration
 */
public class AccessCodeConfigActivity extends GenericActivity {
	
        EditText codeField;
        EditText confirmCodeField;
        Button confirmButton;
        
        private String TAG5 = AccessCodeConfigActivity.class.getCanonicalName();
        
        public AccessCodeConfigActivity(){
        	super(R.layout.access_code_config, R.string.block_with_code);
        }
        
        /** Called when the activity is first created. */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                bindViews();		
        }

        /**
         * Binds views/view components to listeners
         */
        private void bindViews(){
            codeField = (EditText) findViewById(R.id.etAccessCode);
            confirmCodeField = (EditText) findViewById(R.id.etConfirmAccessCode);
            confirmButton = (Button) findViewById(R.id.confirmButton);

            confirmButton.setOnClickListener(new AccessCodeConfigSaveClickListener(this));
        }
    
        /**
         * Checks run in order: empty code, empty confirmation, mismatch, then format. Each failure
         * only sets errorMessage and shows the dialog, leaving both fields as typed.
         */
        protected void saveAccessCode() {
        	String accessCode = codeField.getText().toString();
        	String confirmAccessCode = confirmCodeField.getText().toString();
        	
        	boolean accessCodeEmpty = Util.isEmpty(accessCode);
        	if (accessCodeEmpty){
        		errorMessage = getString(R.string.blocking_code_empty);
                showErrorDialog();
        	} else if (Util.isEmpty(confirmAccessCode)) {
            	errorMessage = getString(R.string.blocking_confirm_code_empty);
                showErrorDialog();
            } else if (!accessCode.equals(confirmAccessCode)) {
            	errorMessage = getString(R.string.blocking_code_not_same);
                showErrorDialog();
            
            } else if (Util.isNumeric(accessCode)|| accessCode.length()<=4) {
                try {
                        String encryptedCode = SimpleCrypto.encrypt("YOUR_ACCESS_CODE_KEY", accessCode);
                        
                        PreferenceStore.putString(this, "bec", encryptedCode);

                        // Result 230 tells the caller the code was saved. If encryption throws,
                        // the generic error is shown and the screen stays open.
                        setResult(230);
                        finish();
                        
                } catch (Exception e) {
                	 errorMessage = getString(R.string.error);
                     showErrorDialog();
                }                
            } else {
            	errorMessage = getString(R.string.code_format_hint);
                showErrorDialog();
            }
    }
    
}
