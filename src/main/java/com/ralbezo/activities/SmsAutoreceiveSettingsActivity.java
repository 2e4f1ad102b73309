/*
 * Lets the user pick whether SMS are received automatically, stored as the int preference "ar":
 * 100 for the always button and 101 for never. onCreate checks the button that matches the stored
 * value. The back key saves the choice and finishes, or shows an error dialog and stays open when
 * nothing is checked.
 */
package com.ralbezo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralbezo.R;
import com.ralbezo.prefs.PreferenceStore;

public class SmsAutoreceiveSettingsActivity extends GenericActivity {
	
	public SmsAutoreceiveSettingsActivity(){
		super(R.layout.sms_receive_settings, R.string.sms_autoreceive_settings_title);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		// Defaults to 100 (always) when the preference was never set.
		int mode = PreferenceStore.getInt (this, "ar", 100);
		
		int id = -1;
		switch (mode)
		{
			case 100:
				id = R.id.rdbalways;
				break;
				
			case 101:
				id = R.id.rdbnever;
				break;
				
			// 102 also checks the always button, so leaving with that selection saves 100.
			case 102:
				id = R.id.rdbalways;
				break;
		}
		
		// Any other stored value leaves both buttons unchecked, and the user must choose before
		// back will close the screen.
		if (id != -1)
		{
			((RadioButton) findViewById (id)).setChecked (true);
		}
	}

	@Override
	protected void onStart ()
	{
		super.onStart ();
	}
	
	private void saveSelection(){
		int selected = ((RadioGroup) findViewById (R.id.rdbGp1)).getCheckedRadioButtonId ();
		// getCheckedRadioButtonId returns -1 when no button in the group is checked.
		if(selected == -1){
			errorMessage = getString (R.string.sms_autoreceive_settings_error);
			showErrorDialog ();
		}else{
			// 102 is kept only if the group holds some other checked id.
			int autoreceivemode = 102;
			switch (selected){
				case R.id.rdbalways:
					autoreceivemode = 100;
					break;
					
				case R.id.rdbnever:
					autoreceivemode = 101;
					break;
					
				default:
					break;
				
			}
			PreferenceStore.putInt (this, "ar", autoreceivemode);
			// Finishes only after the value is stored.
			finish ();
		}
		
	}
	
	 /* (non-Javadoc)
	     * @see com.ralbezo.activities.GenericActivity#onCreateDialog(int)
	     */
	    @Override
	    protected Dialog onCreateDialog (int id)
	    {
	        Dialog dialog;
	        switch (id)
	        {
	            case 0:
	                AlertDialog.Builder builder = new AlertDialog.Builder (this);
	                builder.setTitle (R.string.error);
	                builder.setMessage (errorMessage);
	
	                dialog = createDialog (builder);
	                break;
	            default:
	                dialog = super.onCreateDialog (id);
	        }
	        return dialog;
	    }
	    

	    /* (non-Javadoc)
	     * @see com.ralbezo.activities.GenericActivity#onPrepareDialog(int, android.app.Dialog)
	     */
	    @Override
	    protected void onPrepareDialog (int id, Dialog dialog)
	    {
	        super.onPrepareDialog (id, dialog);
	        switch (id)
	        {
	            case 0:
	                ((AlertDialog) dialog).setMessage (errorMessage);
	                break;
	        }
	    }
	    
	    
	
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		boolean retVal;
		switch (keyCode)
		{
			
			// The event is always consumed, so back never takes the default path; the screen
			// closes only through saveSelection.
			case KeyEvent.KEYCODE_BACK:
					saveSelection();
					retVal = true;
				break;
				


			default:
				retVal = super.onKeyDown (keyCode, event);
				break;
		}
		return retVal;
		
	}


}
