package com.ralbezo.activities;

import android.view.View;
import android.widget.AdapterView;

import com.ralbezo.R;
import com.ralbezo.model.Operator;
import com.ralbezo.customviews.SmsTextEditText;
import com.ralbezo.util.Util;

/**
 * Checks that the current text fits the newly picked service before switching to it.
 */
class ServiceSelectedListener implements AdapterView.OnItemSelectedListener {
    private final SendMessageActivity activity;
	
	ServiceSelectedListener(SendMessageActivity activity) {
		this.activity = activity;
	}
    
    public void onItemSelected(AdapterView parent, View view, int pos, long id) {              
    	// The lookup must return an Operator; a null result throws on the next line.
    	Operator conv = activity.getDatabase().getService(activity.serviceTypes[pos].accountType);
    	int maxLen = conv.maxTextLength;
    	// The text view is looked up once and cached on the activity.
    	if (activity.messageText == null)
    		activity.messageText = (SmsTextEditText) activity.findViewById(R.id.messageText);
    	
    	String text = activity.messageText.getText().toString();
		// Example: maxLen 160 and 170 characters of text means asking first; blank text never
		// asks.
		if (!Util.isBlank(text) && text.length() > maxLen) {
			// The switch waits for the dialog: TextCutYesListener later applies this stored
			// index.
			activity.selectedServiceIndex = pos;
			activity.showDialog(10);
		}
		else {
			// Only service id 4 keeps an attached image visible (8 is View.GONE, 0 is
			// View.VISIBLE).
			if (activity.attachedBitmap != null && conv.serviceId != 4)
				activity.attachmentView.setVisibility(8);
			else if (activity.attachedBitmap != null && conv.serviceId == 4) {
				if(activity.attachmentView != null)
					activity.attachmentView.setVisibility(0);
			}
    	    activity.changeService(pos);
    	}
    }
    
    public void onNothingSelected(AdapterView parent) {
    //	Do nothing.
    }
}
