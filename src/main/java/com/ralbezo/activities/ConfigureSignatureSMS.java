/*
 * Editor for the SMS signature of one Account. onCreate takes the Account from the "account"
 * extra, puts its name in the title and its signature in the text field, then hands this activity
 * to the save button's listener. openDatabase gives callers an already opened RalbezoDatabase.
 */
package com.ralbezo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.ralbezo.R;
import com.ralbezo.model.Account;
import com.ralbezo.prefs.RalbezoDatabase;

public class ConfigureSignatureSMS extends GenericActivity {
  
	/**
	 * Set only when the intent carries extras; if it has none, this stays null and the field is
	 * left as the layout gives it.
	 */
	Account account;
	
	public ConfigureSignatureSMS() {
		super(R.layout.configure_sign, R.string.edit);
	}

	 @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    Intent intent = getIntent();
	    if(intent != null){
	      Bundle extras = intent.getExtras();
	      if(extras != null) {
	        this.account = (Account) extras.get("account");
	        setTitleText(account.name);
	        EditText signTxt = (EditText) findViewById(R.id.signField);
	        signTxt.setText(account.sign);
	      }
	    } 
	    
	    Button saveSignBtn = (Button) findViewById(R.id.buttonSignSave);
	    saveSignBtn.setOnClickListener(new SignatureSaveClickListener(this));
	 }

	 
	 /**
	  * Gets the shared instance from RalbezoDatabase.getInstance and calls open before returning
	  * it, so callers receive it ready to use.
	  */
	 final RalbezoDatabase openDatabase() {
	    RalbezoDatabase database = RalbezoDatabase.getInstance(this);
	    database.open();
	    return database;
	  }
}
