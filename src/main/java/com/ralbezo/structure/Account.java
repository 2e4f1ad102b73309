/*
 * Holds one sending account's settings, credentials, daily counters and available-SMS quota, and
 * converts it to and from a database row. getContentValues writes by column name and initializeBy
 * reads by column position; the password is encrypted on write and decrypted on read. Callers can
 * compare edited fields with haveDifferentValues, copy quota data between accounts, and build a
 * display label. Building the label looks up the account's Service through DBAdapter and caches
 * its per-SMS cost in static Service fields. Equality is by id alone.
 */
package com.ralbezo.structure;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.ralbezo.R;
import com.ralbezo.connection.BasePayloadObject;
import com.ralbezo.db.DBAdapter;
import com.ralbezo.util.SimpleCrypto;
import com.ralbezo.util.RalbezoContextFactory;
import com.ralbezo.util.Util;

import java.io.Serializable;
import java.util.Hashtable;

public final class Account extends BasePayloadObject implements Serializable{

	//entity
	public long id = -1; //inizializzo ai valori di default utilizzati nelle varie logiche
	public int sequenceId = -1;
	public int fkService = -1;
	public String name = "";
	public String username = "";
	public String password = "";
	public String sign = "";
	public String sessionID = "";
	public boolean deleteSent = false;
	public int smsTotalSent = 0;
	public int smsSent = 0;
	public long smsSentDate = 0;
	public String fromNumber = "";
	public int numberOfAvailableSMS = -1;
	public int renewInterval = 0;
	public long expiryDate = -1;
	public long startDate = -1;
	public int toOpeator = -1;
	public int leftSMSForPeriod = -1;
	public int leftSMSRenewPeriod = 0;
	public long leftSMSStartDate = -1;
	public int leftSMSOperator = -1;
	public long leftSMSExpiryDate = -1;
	public long lastRenewDate = -1;
	public int typeOfService = 1;
	public boolean chosenForStatusUpdate = false;
	public boolean isActive = true;
	public int credentialsRequired = 1; 
	
	public static final int _CHOICE = 0;
	public static final int SMS_EXPIRY_WEEK_CHOICE = 1;
	public static final int SMS_EXPIRY_MONTH_CHOICE = 2;
	public static final int SMS_EXPIRY_TOTAL_CHOICE = 3;
	
	/**
	 * -1 marks an unset value, matching the defaults of id, sequenceId and most quota fields
	 * above.
	 */
	public static final byte NO_DEFINED_VALUE = -1;
	
	/**
	 * Loaded once when the class is initialized, so RalbezoContextFactory must already hold a
	 * context before Account is first used.
	 */
	public static final String[] timeStrings = RalbezoContextFactory.getContext().getResources().getStringArray(R.array.time_strings);
	
	public static final int MAX_FROM_NUMBER = 11;
	
	public static final int MAX_USERNANAME_LENGTH = 50;
	public static final int MAX_PASSWORD_LENGTH = 50;
	public static final int MAX_NAME_LENGTH = 30;
	public static final int MAX_SIGN_LENGTH = 30;
	
	public Account() {
		super();
	}
	
	/**
	 * Fills only these nine fields; session id, counters and quota data keep their defaults.
	 */
	public Account(long id, int ordine, int fkService, String name, String username, String password, String sign, boolean deleteSent, String fromNumber) {
		super();
		this.id = id;
		this.sequenceId = ordine;
		this.fkService = fkService;
		this.name = name;
		this.username = username;
		this.password = password;
		this.sign = sign;
		this.deleteSent = deleteSent;
		this.fromNumber = fromNumber;
	}	

	/**
	 * Chains to the shorter constructor, then adds the session id and the three sent-SMS counters.
	 */
	public Account(long id, int ordine, int fkService, String name, String username, String password, String sign, String sessionID, boolean deleteSent, int smsTotalSent, int smsSent, long smsSendDate, String fromNumber) {		
		this(id, ordine, fkService, name, username, password, sign, deleteSent, fromNumber);
		this.sessionID = sessionID;
		this.smsTotalSent = smsTotalSent;
		this.smsSent = smsSent;
		this.smsSentDate = smsSendDate;
	}
	
	public long getLogicId() {
		return this.id;
	}

	public void setLogicId(long rmsId) {
		this.id = rmsId;
	}

	//From entity to ContentValues
	public ContentValues getContentValues() {
		// The id field is not put into the map, so it is not written through these values; every
		// other field is keyed by its column name, so insertion order does not matter here.
		ContentValues serialized = new ContentValues();

		serialized.put("sequence_id", this.sequenceId);
		serialized.put("", this.fkService);
		serialized.put("name", this.name);		
		serialized.put("username", this.username);
		/*
		 * Password is encrypted
		 */
		try {
			// If encryption throws, the clear password is stored instead so the row still gets a
			// value; initializeBy mirrors this by keeping the raw column when decryption throws.
			serialized.put("password", SimpleCrypto.encrypt("", this.password));
		} catch (Exception e) {
			Log.e("Account.getContentValues()", "Error encrypting pwd", e);
			serialized.put("password", this.password);
		}
		serialized.put("sign", this.sign);
		serialized.put("session_id", this.sessionID);
		// Booleans are stored as 1 or 0 and read back in initializeBy with == 1, so any other
		// stored value reads as false.
		serialized.put("delete_sent", this.deleteSent ? 1 : 0);
		serialized.put("sms_total_sent", this.smsTotalSent);
		serialized.put("sms_sent", this.smsSent);		 
		serialized.put("sms_sent_date", this.smsSentDate);
		serialized.put("from_number", this.fromNumber);
		serialized.put("available_sms", this.numberOfAvailableSMS);
		serialized.put("renew_interval", this.renewInterval);
		serialized.put("expiry_date", this.expiryDate);
		serialized.put("start_date", this.startDate);
		serialized.put("to_operator", this.toOpeator);		
		serialized.put("left_sms", this.leftSMSForPeriod);
		serialized.put("left_sms_ri", this.leftSMSRenewPeriod);
		serialized.put("left_sms_sd", this.leftSMSStartDate);
		serialized.put("left_sms_to", this.leftSMSOperator);
		serialized.put("left_sms_ed", this.leftSMSExpiryDate);		
		serialized.put("left_sms_last_rd", this.lastRenewDate);
		serialized.put("service_type", this.typeOfService);
		serialized.put("chosen_svc_update", this.chosenForStatusUpdate ? 1 : 0);
		serialized.put("is_active", isActive ? 1 : 0);
		serialized.put("cred_required", this.credentialsRequired);
		
		return serialized;
	}

	//From Cursor to entity
	public void initializeBy(Cursor c) {

		// Reads by position, so the cursor's columns must come in exactly this order with the id
		// at 0; a reordered projection would fill the wrong fields without any error.
		id = c.getLong(0);
		sequenceId = c.getInt(1);
		fkService = c.getInt(2);
		name = c.getString(3);
		username = c.getString(4);
		
		String readPwd = c.getString(5);
		
		/*
		 * Password is decrypted
		 */
		try {
			password = SimpleCrypto.decrypt("", readPwd);
		} catch (Exception e) {
			Log.e("Account.initializeBy()", "Error decrypting pwd", e);
			password = readPwd;
		}
		sign = c.getString(6);
		sessionID = c.getString(7);
		deleteSent = c.getInt(8) == 1;
		smsTotalSent = c.getInt(9);
		smsSent = c.getInt(10);
		smsSentDate = c.getLong(11);
		fromNumber = c.getString(12);
		numberOfAvailableSMS = c.getInt(13);
		renewInterval = c.getInt(14);
		expiryDate = c.getLong(15);
		startDate = c.getLong(16);
		toOpeator = c.getInt(17);
		leftSMSForPeriod = c.getInt(18);
		leftSMSRenewPeriod = c.getInt(19);
		leftSMSStartDate = c.getLong(20);
		leftSMSOperator = c.getInt(21);
		leftSMSExpiryDate = c.getLong(22);
		lastRenewDate = c.getLong(23);		
		typeOfService = c.getInt(24); 
		chosenForStatusUpdate = c.getInt(25) == 1;
		isActive = c.getInt(26) == 1;
		credentialsRequired = c.getInt(27);
	}	

	/**
	 * Only name, username, password, deleteSent, fromNumber and isActive are compared; sign,
	 * counters and quota data are ignored. Both arguments are dereferenced directly, so neither
	 * may be null.
	 */
	public static boolean haveDifferentValues(Account first, Account second){
		if(!Util.areEqual(first.name, second.name)) return true;
		if(!Util.areEqual(first.username, second.username)) return true;
		if(!Util.areEqual(first.password, second.password)) return true;
		if (first.deleteSent != second.deleteSent) return true;
		if(!Util.areEqual(first.fromNumber, second.fromNumber)) return true;			
		if (first.isActive != second.isActive) return true;		
		return false;
	}

	/**
	 * Any service other than 2 and 3 counts as free, including the default -1 of an account not
	 * yet bound to a service.
	 */
	public boolean isAFreeAccount(){
		return (fkService != 2
				&& fkService != 3);
	}

	/**
	 * A null source leaves this account unchanged; otherwise the ten quota fields are copied,
	 * while lastRenewDate and the sent counters are left alone.
	 */
	public void copyAvailableSMSDataFrom(Account accountWithAvSMS){		
		if (accountWithAvSMS != null){
			numberOfAvailableSMS = accountWithAvSMS.numberOfAvailableSMS;
			renewInterval = accountWithAvSMS.renewInterval;
			expiryDate = accountWithAvSMS.expiryDate;
			startDate = accountWithAvSMS.startDate;
			toOpeator = accountWithAvSMS.toOpeator;
			leftSMSForPeriod = accountWithAvSMS.leftSMSForPeriod;
			leftSMSRenewPeriod = accountWithAvSMS.leftSMSRenewPeriod;
			leftSMSStartDate = accountWithAvSMS.leftSMSStartDate;
			leftSMSOperator = accountWithAvSMS.leftSMSOperator;
			leftSMSExpiryDate = accountWithAvSMS.leftSMSExpiryDate;
		}			
	}
	
	/**
	 * For example, credentialsRequired 1 with an empty password gives false, while 0 or 2 gives
	 * true whatever the credentials hold.
	 */
	public boolean credentialsOk() {
		// true se username e pwd sono valorizzate, oppure se credentialsRequired vale 2 o 0
		return (!Util.isNullOrEmpty(username) && !Util.isNullOrEmpty(password)) || credentialsRequired == 2 || credentialsRequired == 0;
	}

	@Override
	public Hashtable<String, String> getDataForProtocolStructure() {
		// The capacity of 3 only sizes the table; the password goes through Util.cipher, and a
		// null or empty password sends an empty value instead.
		final Hashtable<String, String> params = new Hashtable<String, String>(3);
		params.put("", "" + fkService);
		params.put("", username);
		if (!Util.isNullOrEmpty(password))
			params.put("", Util.cipher(password, ""));
		else
			params.put("", "");
		return params;	
	}

	/**
	 * Builds the label from fkService. Case 1 shows the SIM type. Cases 2 to 4 refresh a static
	 * Service cost. Other services show the account name with the cost per SMS.
	 */
	public String labelForSMSType(boolean includeNumberOfSmsSentInTheDay, Activity activity) {
		String label = "";
		final Context context = RalbezoContextFactory.getContext();
		final String centString = context.getString(R.string.cent_string);
		String sent = "";
		DBAdapter dbAdapter = DBAdapter.getDBAdapter(activity);
		switch (this.fkService) {
			case 1:{
				// The count suffix is added only when requested and smsSent is positive, e.g.
				// smsSent 3 gives " (3)".
				if (includeNumberOfSmsSentInTheDay)
					if (this.smsSent > 0) sent = " (" + this.smsSent + ")";
				label = activity.getString(R.string.ralbezo_sim_sms_type) + sent;
			}
			break;
			case 2:{
					// A failed lookup is only printed; the label is still built and the static
					// cost keeps its previous value.
					try {
						final Service service = dbAdapter.getService(this.fkService);
						Service.ralbezo_basic_sms_cost = service.costForSMS;
					} catch (Exception e) {
						e.printStackTrace();
					}
					// sent is still empty here, so the label is just the type name.
					label = "Basic" + sent;
				}
				break;
				case 3:{		
					try {
						final Service service = dbAdapter.getService(this.fkService);
						Service.ralbezo_classic_sms_cost = service.costForSMS;
					} catch (Exception e) {
						e.printStackTrace();
					}
					label = "Classic" + sent;
					}
					break;
					case 4:{
						try {
							final Service service = dbAdapter.getService(this.fkService);
							Service.ralbezo_in_sms_cost = service.costForSMS;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Uses the static cost, so if the lookup above failed the label shows
						// whatever cost was cached earlier.
						label = "Ralbezo " + Service.ralbezo_in_sms_cost + centString + sent;
				}
				break;
				default:{
					Service service = null;
					try {
						service = dbAdapter.getService(this.fkService);
						if (includeNumberOfSmsSentInTheDay)
							if (this.smsSent > 0) sent = " (" + this.smsSent + ")";
						// Strips a leading "SMS " prefix, e.g. name "SMS Pro" with cost 5 becomes
						// "Pro 5" followed by the cent string and any count; a name that is
						// exactly "SMS " fails the length check and is kept whole.
						if (this.name.startsWith("SMS ") && this.name.length() > 4)
							label = this.name.substring(4) + " " + service.costForSMS + centString + sent;
						else
							label = this.name + " " + service.costForSMS + centString +  sent;							
					} catch (Exception e) {
						// If the lookup throws or returns null, dereferencing costForSMS throws
						// and the label falls back to the plain account name.
						e.printStackTrace();
						label = name;
					}
				}
		}
		return label;
	}
	
	/**
	 * Two accounts never saved to the database both have id -1 and therefore compare equal.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof Account) {
			return this.id == ((Account) obj).id;
		}
		return false;
	}
}
