/*
 * Saves signField's text as the account's signature, writes the account to the database, and
 * returns it as "acc" with result code 1 before closing ConfigureSignatureSMS.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ralbezo.R;

class SignatureSaveClickListener implements View.OnClickListener {

	final ConfigureSignatureSMS activity;
	SignatureSaveClickListener(ConfigureSignatureSMS sms)
	{
		this.activity = sms;
	}
	public void onClick(View v) 
	{
        EditText t = (EditText) activity.findViewById(R.id.signField);
        activity.account.sign = t.getText().toString();
        activity.openDatabase().updateAccount(activity.account);
        
        Intent intent = new Intent();
        intent.putExtra("acc", activity.account);
        activity.setResult(1, intent);
        activity.finish();
    }
}
