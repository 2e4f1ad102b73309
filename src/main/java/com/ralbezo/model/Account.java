/*
 * Holds one sending account: its credentials, signature, counters of sent messages, credit and
 * renewal dates, and service flags. toContentValues and loadFromCursor map the fields to and from
 * a database row, encrypting the password on the way in and decrypting it on the way out. The
 * cursor is read by column position, so its column order must match the indexes used in
 * loadFromCursor. getParameters builds the request payload of type, username and encoded password.
 * getDisplayName builds the label shown for the account and, as a side effect, refreshes the
 * shared per-SMS costs in Operator from the database.
 */
package com.ralbezo.model;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.ralbezo.R;
import com.ralbezo.net.Payload;
import com.ralbezo.prefs.RalbezoDatabase;
import com.ralbezo.util.AppContext;
import com.ralbezo.util.SimpleCrypto;
import com.ralbezo.util.Util;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Represents an Account
 * 
 */
public final class Account extends Payload implements Serializable {

	/**
	 * Stays at -1 until loaded from a row. toContentValues never writes it, so the database row id
	 * comes back as column 0, and it is the only field equals compares.
	 */
	public long accountId = -1;
	public int sequenceId = -1;
	public int accountType = -1;
	public String name = ""; // example: "Account OC"
	public String username = ""; // username
	public String password = ""; // password
	public String sign = ""; // sign
	public String sessionId = "";
	public boolean deleteSent = false;
	public int smsTotalSent = 0;
	public int smsSent = 0;
	public long smsSentDate = 0;
	public String fromNumber = "";
	public int availableSms = -1;	
	public int renewInterval = 0;
	public long expiryDate = -1;
	public long startDate = -1;
	public int toOperator = -1;
	
	public int leftSms = -1;
	public int leftSmsRenewInterval = 0;
	public long leftSmsSendDate = -1;
	public int leftSmsTo = -1;
	public long leftSmsExpiryDate = -1;
	public long leftSmsLastRenewDate = -1;
	public int serviceType = 1;
	public boolean isChosenServiceUpdate = false;
	
	public boolean isActive = true;
	public int credentialsRequired = 1;
	
	/**
	 * Loaded once when the class is first initialized, so AppContext must already hold a context
	 * by then; otherwise the static initializer throws and the class cannot be used.
	 */
	public static final String[] timeStrings = 
		AppContext.getContext().getResources().getStringArray(R.array.time_strings);

    
	public Account() {
   }

	public Account(long accountId, int sequenceId, int accountType,
			String name, String username, String password, String sign, boolean deleteSent, String fromNumber) {
		this.accountId = accountId;
		this.sequenceId = sequenceId;
		this.accountType = accountType;
		this.name = name;
		this.username = username;
		this.password = password;
		this.sign = sign;
		this.deleteSent = deleteSent;
		this.fromNumber = fromNumber;
	}

	//se si aggiunge un campo modificare anche il metodo loadFromCursor(Cursor)
	public ContentValues toContentValues() {
		ContentValues vals = new ContentValues();
        vals.put("sequence_id", sequenceId);
        vals.put("", accountType);
        vals.put("name", name);
        vals.put("username", username);
        
        //Criptazione pwd
        try	{
        	// If encryption fails, the error is logged and the plain password is stored instead,
        	// so rows may hold either form. loadFromCursor copes with this by keeping the stored
        	// value when decryption fails.
        	vals.put("password", SimpleCrypto
			.encrypt("", password));
        } catch (Exception e) {
        	Log.e("Account.getContentValues()", "Error encrypting pwd", e);
        	vals.put("password", password);
        }

        vals.put("sign", sign);
        vals.put("session_id", sessionId);
        vals.put("delete_sent", deleteSent ? 1 : 0);
        vals.put("sms_total_sent", smsTotalSent);
        vals.put("sms_sent", smsSent);
        vals.put("sms_sent_date", smsSentDate);
        vals.put("from_number", fromNumber);
        vals.put("available_sms", availableSms);
        vals.put("renew_interval", renewInterval);
        vals.put("expiry_date", expiryDate);
        vals.put("start_date", startDate);
        vals.put("to_operator", toOperator);
        
        vals.put("left_sms", leftSms);
        vals.put("left_sms_ri", leftSmsRenewInterval);
        vals.put("left_sms_sd", leftSmsSendDate);
        vals.put("left_sms_to", leftSmsTo);
        vals.put("left_sms_ed", leftSmsExpiryDate);
        vals.put("left_sms_last_rd", leftSmsLastRenewDate);
        vals.put("service_type", serviceType);
        vals.put("chosen_svc_update", isChosenServiceUpdate ? 1 : 0);
        
        vals.put("is_active", isActive ? 1 : 0);
        vals.put("cred_required", credentialsRequired);

		return vals;
	}

	//se si aggiunge un campo modificare anche il metodo toContentValues()
	public void loadFromCursor(Cursor cursor) {
		// Reads by fixed column index 0 to 27, so the query that feeds this cursor must list the
		// columns in exactly this order, with the row id first.
		accountId = cursor.getLong(0); 
		sequenceId = (int) cursor.getInt(1);
		accountType = (int) cursor.getInt(2);
		name = cursor.getString(3);
		username = cursor.getString(4);		
		String tmpPwd = cursor.getString(5);
		
		//Decriptazione pwd
		try	{
			password = SimpleCrypto.decrypt("", tmpPwd);
		} catch (Exception e) {
			Log.e("Account.initializeBy()", "Error decrypting pwd", e);
			password = tmpPwd;
		}
		
		sign = cursor.getString(6);
		sessionId = cursor.getString(7);
		// toContentValues stores booleans as 1 or 0; any other stored value reads back as false.
		deleteSent = cursor.getInt(8) == 1;
		smsTotalSent = cursor.getInt(9);
		smsSent = cursor.getInt(10);
		smsSentDate = cursor.getLong(11);
		fromNumber = cursor.getString(12);
		availableSms = (int) cursor.getInt(13);
		renewInterval = (int) cursor.getInt(14);
		expiryDate = cursor.getLong(15);
		startDate = cursor.getLong(16);
		toOperator = (int) cursor.getInt(17);
		
		
		leftSms = (int) cursor.getInt(18);
		leftSmsRenewInterval = (int) cursor.getInt(19);
		leftSmsSendDate = cursor.getLong(20);
		leftSmsTo = (int) cursor.getInt(21);
		leftSmsExpiryDate = cursor.getLong(22);
		leftSmsLastRenewDate = cursor.getLong(23);
		
		serviceType = cursor.getInt(24);
		isChosenServiceUpdate = cursor.getInt(25) == 1;
		
		isActive = cursor.getInt(26) == 1;
		credentialsRequired = cursor.getInt(27);
	}


	@Override
	public Hashtable getParameters() {
		Hashtable params = new Hashtable(3);
		params.put("", "" + accountType);
		params.put("", username);
		// Only a non-empty password is passed through Util.encode before it is added to the
		// request.
		if (!Util.isEmpty(password)) {
			params.put("", Util.encode(password, ""));
		} else { 
			params.put("", "");
		}
		return params;
	}

	/**
	 * Returns a string containing a concise, human-readable description of the account
	 *
	 * @param smsSent if the count of sent sms must be shown
	 * @param act Activity serve per recuperare l'oggetto RalbezoDatabase 
	 * @return a printable representation of the account
	 */
	public String getDisplayName(boolean smsSent, Activity act) 
	{
		String centString = AppContext.getContext().getString( R.string.cent_string);
		String toReturn;
		String smsSentString = "";
		RalbezoDatabase myDb = RalbezoDatabase.getInstance( act);
		Operator service;

		// Chooses the label by account type. For types 2, 3 and 4, the matching static cost in
		// Operator is overwritten from the service row, so any code reading those fields after
		// this call sees the latest value.
		switch (accountType) {

			case 1: // Ralbezo SIM Sms
				if (smsSent && this.smsSent>0) smsSentString = " (" + this.smsSent + ")";
				toReturn = act.getString( R.string.ralbezo_sim_sms_type) + smsSentString;
				break;


			case 2: // Basic
				try {
					service = myDb.getService(accountType);
					// If getService throws, the stack trace is printed and the previous static
					// cost is kept; the label is still returned.
					Operator.basicCost = service.costForSms;
				} catch (Exception e) {
					e.printStackTrace();
				}
				toReturn = "Basic"+ smsSentString;
				break;

			case 3: // Classic
				try {
					service = myDb.getService(accountType);
					Operator.classicCost = service.costForSms;
				} catch (Exception e) {
					e.printStackTrace();
				}
				toReturn = "Classic"+ smsSentString;
				break;

			case 4: // Ralbezo SMS
				try {
					service = myDb.getService(accountType);
					Operator.ralbezoCost = service.costForSms;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Uses the shared ralbezoCost, which keeps its previous value if the lookup above
				// failed.
				toReturn = "Ralbezo " + Operator.ralbezoCost + centString;
				break;

			default: // Normale
				try {
					service = myDb.getService(accountType);
					if (smsSent && this.smsSent>0) smsSentString = " (" + this.smsSent + ")";

					// Strips a leading "SMS " prefix only when something follows it. For example,
					// name "SMS Foo" with cost 5, smsSent true and 3 messages sent gives "Foo 5",
					// then the cent string, then " (3)".
					if (name.startsWith("SMS ") && name.length() > 4)
						toReturn = name.substring(4) + " " + service.costForSms + centString + smsSentString;
					else toReturn = name + " "+ service.costForSms + centString + smsSentString;
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, such as a service lookup that throws, falls back to the bare
					// account name with no cost or count.
					toReturn = name;
				}
				break;

		}
		return toReturn;
	}


    @Override
    public boolean equals(Object obj) {
    	if (obj instanceof Account) {
    		Account other = (Account) obj;
    		// Identity is the database id alone, so two accounts that both still hold the default
    		// -1 compare equal, whatever their other fields.
    		return accountId == other.accountId
;   		
    	}
        return false;
    }

}
