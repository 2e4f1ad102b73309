/*
 * Validates and saves a message template from MessageTemplateEditActivity, then returns its text
 * to the caller.
 */
package com.ralbezo.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralbezo.R;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.Util;

class TemplateSaveClickListener implements View.OnClickListener {

	final MessageTemplateEditActivity activity;
	TemplateSaveClickListener(MessageTemplateEditActivity activity)
	{
		this.activity = activity;
	}
	public void onClick(View v) 
    {
    	String testo = activity.textField.getText().toString();
    	// Blank text shows the template_invalid error and keeps the screen open, without saving.
    	if (Util.isBlank(testo))
    	{
    		activity.errorMessage = activity.getString(R.string.template_invalid);
    		activity.showErrorDialog();
    	}
    	else
    	{
    		// Mode 1 creates a new template through saveTemplate; any other mode updates the
    		// loaded template in the database.
    		if (activity.mode == 1)
    			activity.saveTemplate(testo);
    		else
    		{
    			activity.template.setText(testo);
    			RalbezoDatabase.getInstance(activity).updateMessageTemplate(activity.template);
    		}
    		// The saved text goes back as "text" with RESULT_OK.
    		Intent res = new Intent();
    		res.putExtra("text", testo);
    		activity.setResult(Activity.RESULT_OK, res);
    		activity.finish();
    	}
    }
}
