/*
 * Stores the app's messaging data in one SQLite file and exposes it through a single shared
 * instance: services and accounts, conversation summaries, individual messages, contacts,
 * per-recipient send counters, status update services, popup texts, verified sender numbers and
 * message templates. Reads follow one pattern: query with a projection array declared at the top,
 * step the cursor, have a model object fill itself through loadFromCursor, and close the cursor in
 * a finally block. Writes pass a model's toContentValues() result or a small ContentValues built
 * in place. Callers obtain the object through getInstance and must call open() or
 * populateDefaults() before most methods, because they use the database field directly; only a few
 * open it on demand. Failed inserts on the main tables raise RalbezoException with a localized
 * message, while reads report absence through null, empty arrays or -1, depending on the method.
 */
package com.ralbezo.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralbezo.R;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.model.Account;
import com.ralbezo.model.Contact;
import com.ralbezo.model.Contact2;
import com.ralbezo.model.MessageTemplate;
import com.ralbezo.model.Operator;
import com.ralbezo.model.Recipient;
import com.ralbezo.model.RecipientCount;
import com.ralbezo.model.SenderNumber;
import com.ralbezo.model.ServiceInfo;
import com.ralbezo.contacts.messages.Conversation;
import com.ralbezo.contacts.messages.RalbezoMessage;
import com.ralbezo.contacts.messages.TextCountRecord;
import com.ralbezo.util.AppContext;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class RalbezoDatabase {
/****************** stuff needed for database management ********************/
	private DatabaseHelper openHelper;
	/**
	 * Null until open() or populateDefaults() runs; after close2() it still refers to the closed
	 * handle, so checks that test only for null do not reopen it.
	 */
	private SQLiteDatabase database;
	/**
	 * Context from the first getInstance call; populateDefaults reads the popup strings through
	 * it, while other messages are read through AppContext.
	 */
	private Context context;
	/**
	 * Lazily filled by getInstance and kept in a static field for the life of the process.
	 */
	private static RalbezoDatabase instance;
	static String logTag = RalbezoDatabase.class.getCanonicalName();
	
/********* column names ****************************/	
	public static final String KEY_VERIFIED_NUMBER_IS_VALID_FOR_RALBEZO = "is_valid_for_ralbezo";
	public static final String KEY_VERIFIED_NUMBER = "number";
	public static final String KEY_VERIFIED_NUMBER_IS_DEFAULT_FOR_CLASSIC_SMS = "default_sms_classic";
	public static final String KEY_VERIFIED_NUMBER_IS_DEFAULT_FOR_RALBEZO_SMS = "default_sms_ralbezo";
	
	public static final String[] verifiedNumberColumns = new String[] { "", 
		KEY_VERIFIED_NUMBER_IS_VALID_FOR_RALBEZO, KEY_VERIFIED_NUMBER, 
		KEY_VERIFIED_NUMBER_IS_DEFAULT_FOR_CLASSIC_SMS, KEY_VERIFIED_NUMBER_IS_DEFAULT_FOR_RALBEZO_SMS };
	
	public static final String KEY_VIRAL_POPUP_TYPE = "type";
	public static final String KEY_VIRAL_POPUP_TEXT = "text";
	
	public static final String[] viralPopupColumns = new String[] { "", 
		KEY_VIRAL_POPUP_TYPE, KEY_VIRAL_POPUP_TEXT };
	
	/**
	 * Column of the accounts table; it is listed in accountColumns.
	 */
	public static final String KEY_CHOSEN_SVC_UPDATE = "chosen_svc_update";
	
	public static final String KEY_SERVICE_CREDENTIALS_REQUIRED = "credentials_required";
	/**
	 * The string, misspelling included, is the column name sent in every query, so changing it
	 * here alone would address a different column.
	 */
	public static final String KEY_SERVICE_IMAGE_LINK_LENGTH = "img_link_lenght";
	public static final String KEY_SERVICE_USERNAME = "username";
	public static final String KEY_SERVICE_PASSWORD = "password";
	public static final String KEY_SERVICE_USER_SELECTED = "user_selected";
	public static final String KEY_SERVICE_POSITION = "position";
	public static final String KEY_SERVICE_TEXT_MAX_LENGHT = "text_max_lenght";
	public static final String KEY_SERVICE_IMAGE_MAX_SIZE = "img_max_size";
	public static final String KEY_SERVICE_SHOW_EVEN_NOT_CONFIGURED = "show_even_not_configured";
	
	/**
	 * Projection for the status_update_service table, filled into ServiceInfo objects by the three
	 * status update read methods.
	 */
	public static final String[] statusUpdateServiceColumns = new String[] {"", 
		"service_id", KEY_SERVICE_POSITION, "service_name", KEY_SERVICE_TEXT_MAX_LENGHT, "description",
		KEY_SERVICE_IMAGE_MAX_SIZE, KEY_SERVICE_SHOW_EVEN_NOT_CONFIGURED,
		KEY_SERVICE_CREDENTIALS_REQUIRED, KEY_SERVICE_IMAGE_LINK_LENGTH, KEY_SERVICE_USERNAME,
		KEY_SERVICE_PASSWORD, KEY_SERVICE_USER_SELECTED };
	
	public static final String KEY_SPECIAL_SERVICE_NUMBER = "number";
	public static final String KEY_SPECIAL_SERVICE_NAME = "name";
	public static final String KEY_CAN_SEND_IMAGE = "can_send_image";
	
	/**
	 * Projection used by getSpecialServices and read back by Recipient.loadFromCursor.
	 */
	public static final String[] specialServiceColumns = new String[] { "", 
		KEY_SPECIAL_SERVICE_NAME, KEY_SPECIAL_SERVICE_NUMBER, "type", "" };
	
	/**
	 * Projection for the services table used by getService and getServicesByType; "type" is the
	 * filter column in getServicesByType and "sequence_id" is the sort key of both list reads.
	 */
	public static final String[] serviceColumns = new String[] { "", 
		"service_id", "sequence_id", "name", "only_italian",
		"captcha_length", "sign_in_msg", "description",
		"fst_msg_length", "fth_msg_length", "captcha_case_sensitive",
		"max_text_length", "num_username", "type", "max_image_size",
		"always_in_list", "cost_for_sms", "cred_required", KEY_CAN_SEND_IMAGE, "image_link_length" };
	
	public static final String KEY_ACCOUNT_USERNAME = "username";
	public static final String KEY_ACCOUNT_PASSWORD = "password";
	public static final String KEY_ACCOUNT_NAME = "name";
	public static final String KEY_ACCOUNT_SIGNATURE = "sign";
	public static final String KEY_ACCOUNT_SESSION_ID = "session_id";
	public static final String KEY_ACCOUNT_DELETE_SENT = "delete_sent";
	public static final String KEY_ACCOUNT_SERVICE_TYPE = "service_type";
	/**
	 * Maps to the accounts column "sequence_id", not to "service_id".
	 */
	public static final String KEY_ACCOUNT_SERVICE_ID = "sequence_id";
	public static final String KEY_ACCOUNT_NUMBER_FROM = "from_number";
	
	public static final String KEY_ACCOUNT_SENT = "sms_sent";
	public static final String KEY_ACCOUNT_SMS_SENT_DATE = "sms_sent_date";
	
	public static final String KEY_ACCOUNT_TO_OP = "to_operator";
	
	public static final String KEY_ACCOUNT_TOTAL_SENT = "sms_total_sent";
	public static final String KEY_ACCOUNT_AVAIALABLE_SMS = "available_sms";
	public static final String KEY_ACCOUNT_RENEWAL_INT = "renew_interval";
	public static final String KEY_ACCOUNT_EXPIRY_DATE = "expiry_date";
	public static final String KEY_ACCOUNT_START_DATE = "start_date";
	public static final String KEY_ACCOUNT_LEFT_SMS = "left_sms";
	public static final String KEY_ACCOUNT_LEFT_SMS_RENEWAL_INT = "left_sms_ri";
	public static final String KEY_ACCOUNT_LEFT_SMS_EXPIRY_DATE = "left_sms_ed";
	public static final String KEY_ACCOUNT_LEFT_SMS_START_DATE = "left_sms_sd";
	public static final String KEY_ACCOUNT_LEFT_SMS_TODAY_OP = "left_sms_to";
	public static final String KEY_ACCOUNT_LEFT_SMS_TODAY_RENEWAL_DATE = "left_sms_last_rd";
	/**
	 * Holds the same "service_type" string as KEY_ACCOUNT_SERVICE_TYPE, so both constants name one
	 * column; getActiveAccounts filters on it.
	 */
	public static final String KEY_ACCOUNT_TYPE = "service_type";
	public static final String KEY_ACCOUNT_IS_ACTIVE = "is_active";
	
	/**
	 * Same string as the "cred_required" entry in serviceColumns, so the column name occurs in
	 * both the accounts and services projections.
	 */
	public static final String KEY_CREDENTIAL_REQUIRED = "cred_required";
	
	/**
	 * Projection for every accounts read, passed to Account.loadFromCursor.
	 */
	public static final String[] accountColumns = new String[] { "", 
		KEY_ACCOUNT_SERVICE_ID, "", KEY_ACCOUNT_NAME, KEY_ACCOUNT_USERNAME,
		KEY_ACCOUNT_PASSWORD, KEY_ACCOUNT_SIGNATURE, KEY_ACCOUNT_SESSION_ID, KEY_ACCOUNT_DELETE_SENT, 
		KEY_ACCOUNT_TOTAL_SENT, KEY_ACCOUNT_SENT, KEY_ACCOUNT_SMS_SENT_DATE,
		KEY_ACCOUNT_NUMBER_FROM, KEY_ACCOUNT_AVAIALABLE_SMS, KEY_ACCOUNT_RENEWAL_INT,
		KEY_ACCOUNT_EXPIRY_DATE, KEY_ACCOUNT_START_DATE, 
		KEY_ACCOUNT_TO_OP, KEY_ACCOUNT_LEFT_SMS, KEY_ACCOUNT_LEFT_SMS_RENEWAL_INT,
		KEY_ACCOUNT_LEFT_SMS_EXPIRY_DATE, KEY_ACCOUNT_LEFT_SMS_START_DATE, KEY_ACCOUNT_LEFT_SMS_TODAY_OP,
		KEY_ACCOUNT_LEFT_SMS_TODAY_RENEWAL_DATE, KEY_ACCOUNT_TYPE,
		KEY_CHOSEN_SVC_UPDATE, KEY_ACCOUNT_IS_ACTIVE, KEY_CREDENTIAL_REQUIRED };
	
	
	/**
	 * The column is "analyzed"; syncContacts sets the matching Contact field when it saves
	 * statuses.
	 */
	public static final String KEY_CONTACT_SYNCED = "analyzed";
	public static final String KEY_CONTACT_PHONE = "phone";
	public static final String KEY_CONTACT_CARRIER_ID = "carrier_id";	
	public static final String KEY_CONTACT_IS_RALBEZO = "is_ralbezo";
	
	/**
	 * Projection shared by getContactByPhone, getContactByPhoneSuffix and getAllContacts.
	 */
	public static final String[] contactColumns = new String[] { "", 
		KEY_CONTACT_PHONE, KEY_CONTACT_CARRIER_ID, KEY_CONTACT_IS_RALBEZO, 
		KEY_CONTACT_SYNCED, "name" };
	
	public static final String KEY_MESSAGE_TEXT = "text";
	public static final String KEY_MESSAGE_DATE = "date";
	public static final String KEY_MESSAGE_ACCOUNTID_FROM = "account_id";
	public static final String KEY_MESSAGE_TYPE = "type";
	public static final String KEY_MESSAGE_READ = "read";
	/**
	 * Several queries compare this column to a number written into the SQL text, while
	 * messageExists binds the phone as a text argument.
	 */
	public static final String KEY_MESSAGE_RECIPIENT_PHONE_NUMBER = "message_phone_number";
	public static final String KEY_MESSAGE_USERNAME = "username";
	public static final String KEY_MESSAGE_PERSONALIZED_SENDER = "pers_sender";
	public static final String KEY_MESSAGE_IMAGE = "image_link";
	public static final String KEY_MESSAGE_IMAGE_URI = "image_uri";
	public static final String KEY_MESSAGE_IMAGE_THUMBS_URI = "image_thumbs_uri";
	public static final String KEY_MESSAGE_ADV_TXT_POS = "adv_text_position";
	public static final String KEY_MESSAGE_IS_NEW_VERSION_AVAIALABLE = "is_new_version_available";
	/**
	 * messageExists combines it with the phone and text to decide whether a message is already
	 * stored.
	 */
	public static final String KEY_MESSAGE_SERVER_TIMESTAMP = "server_timestamp";
	
	/**
	 * Projection for every messages read, passed to RalbezoMessage.loadFromCursor.
	 */
	public static final String[] messageColumns = new String[] { "", KEY_MESSAGE_TEXT,
		KEY_MESSAGE_DATE, KEY_MESSAGE_ACCOUNTID_FROM, KEY_MESSAGE_TYPE, KEY_MESSAGE_READ, KEY_MESSAGE_RECIPIENT_PHONE_NUMBER, 
		KEY_MESSAGE_USERNAME, KEY_MESSAGE_PERSONALIZED_SENDER, KEY_MESSAGE_IMAGE, KEY_MESSAGE_IMAGE_URI, KEY_MESSAGE_IMAGE_THUMBS_URI, "",
		KEY_MESSAGE_ADV_TXT_POS, KEY_MESSAGE_IS_NEW_VERSION_AVAIALABLE, KEY_MESSAGE_SERVER_TIMESTAMP };
	
	public static final String KEY_CONV_LAST_MSG_DATE = "last_message_date";
	public static final String KEY_CONV_LAST_MSG_TEXT = "last_message_text";
	public static final String KEY_CONV_LAST_MSG_USERNAME = "last_message_username";
	public static final String KEY_CONV_LAST_MSG_PERSONALIZED_SENDER = "last_message_pers_sender";
	/**
	 * Holds the number of unread messages per conversation: countUnreadMessages sums it,
	 * countUnreadMessagesRaw counts the rows where it is above zero.
	 */
	public static final String KEY_CONV_MESSAGES_TO_READ = "messaget_still_to_read";
	public static final String KEY_CONV_HAS_DRAFT = "has_draft";
	/**
	 * Conversations use "phone_number" while messages use "message_phone_number";
	 * removeConversation matches the same phone against both.
	 */
	public static final String KEY_CONV_RECIPIENT_PHONE_NUMBER = "phone_number";
	public static final String KEY_CONV_MULTIPLE_RECIPIENT = "multiple_recipient";
	public static final String KEY_CONV_OPEN_NEW_MSG = "open_in_new_message";
	public static final String KEY_CONV_MESSAGES_COUNT = "messages_count";
	public static final String KEY_CONV_DRAFT_ACCOUNT_ID = "draft_account_id";
	public static final String KEY_CONV_CAN_REPLY = "can_reply";
	
	/**
	 * Same keys as conversationItemColumns without the last three: messages count, draft account
	 * id and can-reply.
	 */
	public static final String[] conversationBaseColumns = new String[] { "", 
		KEY_CONV_RECIPIENT_PHONE_NUMBER, KEY_CONV_LAST_MSG_DATE, KEY_CONV_LAST_MSG_TEXT,
		KEY_CONV_LAST_MSG_USERNAME, KEY_CONV_LAST_MSG_PERSONALIZED_SENDER, 
		KEY_CONV_MESSAGES_TO_READ, KEY_CONV_HAS_DRAFT, 
		KEY_CONV_MULTIPLE_RECIPIENT, KEY_CONV_OPEN_NEW_MSG };
	
	/**
	 * getMessageTemplates sorts on this column in descending order.
	 */
	public static final String KEY_MESSAGE_TEMPLATE_COUNT = "count";
	public static final String KEY_MESSAGE_TEMPLATE_TEXT = "text";
	public static final String[] messageTemplateColumns = new String[] { "", 
		KEY_MESSAGE_TEMPLATE_COUNT, KEY_MESSAGE_TEMPLATE_TEXT };
	
	/**
	 * Counter rows are identified by the pair recipient and account_id; recordMessageCount
	 * increments the count column of that pair.
	 */
	public static final String KEY_COUNTER_MESSAGE_RECIPIENT = "recipient";
	public static final String KEY_COUNTER_MESSAGE_DATE = "date";
	public static final String KEY_COUNTER_MESSAGE_ACCOUNT_ID = "account_id";
	public static final String KEY_COUNTER_MESSAGE_COUNT = "count";
	
	public static final String[] messageCounterColumns = new String[] { "", 
		KEY_COUNTER_MESSAGE_RECIPIENT, KEY_COUNTER_MESSAGE_DATE, KEY_COUNTER_MESSAGE_ACCOUNT_ID, KEY_COUNTER_MESSAGE_COUNT };
	
	/**
	 * Projection for every conversation read, passed to Conversation.loadFromCursor.
	 */
	public static final String[] conversationItemColumns = new String[] { "",
		KEY_CONV_RECIPIENT_PHONE_NUMBER, KEY_CONV_LAST_MSG_DATE, KEY_CONV_LAST_MSG_TEXT,
		KEY_CONV_LAST_MSG_USERNAME, KEY_CONV_LAST_MSG_PERSONALIZED_SENDER, 
		KEY_CONV_MESSAGES_TO_READ, KEY_CONV_HAS_DRAFT,
		KEY_CONV_MULTIPLE_RECIPIENT, KEY_CONV_OPEN_NEW_MSG, KEY_CONV_MESSAGES_COUNT, KEY_CONV_DRAFT_ACCOUNT_ID,
		KEY_CONV_CAN_REPLY };
	
	/**
	 * Private so that getInstance is the only way in; it passes this object, the file name
	 * "ralbezo.db" and the number 11 to DatabaseHelper but opens nothing yet.
	 */
	private RalbezoDatabase(Context context) {
		this.context = context;
		this.openHelper = new DatabaseHelper(this, this.context, "ralbezo.db", null, 11);
	}
	
	/**
	 * The first call fixes the context; later calls return the same object and ignore their
	 * argument.
	 */
	public static RalbezoDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new RalbezoDatabase(context);
		} 
		return instance;
	}
	
	/**
	 * Must run before methods that use the database field without checking it.
	 */
	public void open() {
		this.database = openHelper.getWritableDatabase();
	}
	
	/**
	 * Opens the writable database itself, so it can be the first call after getInstance.
	 */
	public void populateDefaults() {
		database = openHelper.getWritableDatabase();
		
		// Services and accounts are seeded only when the services table has no rows; getServiceIds
		// returns an empty array, not null, in that case.
		int[] services = getServiceIds();
		if (services==null || services.length==0) {
			// A failing insert skips the rest of the service list, but the account block below
			// still runs because it has its own try.
			try {
			 	this.insertService(new Operator(3, 2, AppContext.getContext().getString(R.string.ralbezo_out_premium_name), true, 160, (byte) 5, true, "", 0, 0, false, false));
				this.insertService(new Operator(2, 3, AppContext.getContext().getString(R.string.ralbezo_out_basic_name), true, 160, (byte) 5, true, "", 0, 0, false, false));
				this.insertService(new Operator(4, 1, AppContext.getContext().getString(R.string.ralbezo_in_name), true, 160, (byte) 5, true, "", 0, 0, false, false));
				this.insertService(new Operator(1, 100000, AppContext.getContext().getString(R.string.ralbezo_sim), false, 800, (byte) 5, true, AppContext.getContext().getString(R.string.ralbezo_sim_description), 160, 145, false, false));
				this.insertService(new Operator(10, 4, "SMS alice", true, 150, (byte) 5, true, "", 0, 0, false, false));
				this.insertService(new Operator(12, 5, "", true, 138, (byte) 5, true, "", 0, 0, false, false));
				this.insertService(new Operator(11, 6, "SMS voda", true, 360, (byte) 5, true, "", 154, 154, false, false));
				this.insertService(new Operator(14, 7, "SMS voda mail", true, 132, (byte) 10, false, "", 0, 0, false, false));
				this.insertService(new Operator(15, 8, "SMS mms voda", true, 8000, (byte) 10, false, "", 0, 0, false, false));
				this.insertService(new Operator(13, 9, "", false, 160, (byte) 10, true, "", 0, 0, false, false));
			} catch (RalbezoException e) {
				Log.e(logTag, e.toString(), e);
			}
			try {
				// Each account's second and third arguments are the first two arguments of one of
				// the Operator calls above, swapped, with the same name string, for example
				// Operator(3, 2, premium name) and Account(0L, 2, 3, premium name); keep the pairs
				// matched when editing either list.
				this.insertAccount(new Account(0L, 2, 3, AppContext.getContext().getString(R.string.ralbezo_out_premium_name), "", "", "", false, ""));
				this.insertAccount(new Account(0L, 3, 2, AppContext.getContext().getString(R.string.ralbezo_out_basic_name), "", "", "", false, ""));
				this.insertAccount(new Account(0L, 1, 4, AppContext.getContext().getString(R.string.ralbezo_in_name), "", "", "", false, ""));
				this.insertAccount(new Account(0L, 100000, 1, AppContext.getContext().getString(R.string.ralbezo_sim), "", "", "", false, ""));
			} catch (RalbezoException e) {
				Log.e(logTag, e.toString(), e);
			}
		}
		// Popup texts are seeded independently of the services, whenever the viral_popup table is
		// empty; insertViralPopup throws no checked exception, so this catch only sees runtime
		// failures and logs just their message.
		int viralPopups[] = getViralPopupTypes();
		if (viralPopups.length == 0 ) {
			try {
				insertViralPopup(new MessageTemplate(1, context.getString(R.string.viral_popup_type_1)));
				insertViralPopup(new MessageTemplate(2, context.getString(R.string.viral_popup_type_2)));
				insertViralPopup(new MessageTemplate(3, context.getString(R.string.viral_popup_type_3)));
				insertViralPopup(new MessageTemplate(4, context.getString(R.string.viral_popup_type_4)));
				insertViralPopup(new MessageTemplate(5, context.getString(R.string.viral_popup_type_5)));
				insertViralPopup(new MessageTemplate(6, context.getString(R.string.viral_popup_type_6)));
				insertViralPopup(new MessageTemplate(7, context.getString(R.string.viral_popup_type_7)));
			} catch (Exception e) {
				Log.e(logTag, e.getMessage());
			}
		}
	}
	
	/**
	 * Call open() again before using other methods, because most of them do not reopen a closed
	 * handle; getAllContacts also checks isOpen and reopens.
	 */
	public void close2() {
		if (database!=null)
			database.close();
	}
	
	
/********************************* services table utils *******************************************/	
	
	public void insertService(Operator service) throws RalbezoException {
		// "name" is the null-column hack of SQLiteDatabase.insert; the -1 result that insert
		// returns on error becomes a RalbezoException.
		long returnValue = database.insert("services", "name", service.toContentValues());
		if (returnValue == -1) {
			throw new RalbezoException( AppContext.getContext().getString(R.string.accounts_store_error));
		}
	}
	
	public void deleteService(int serviceId) {
		// The id is written into the SQL text; no rows matching is not reported.
		database.delete("services", "service_id" + "=" + serviceId, null);
	}
	
	public void updateService(Operator service) {
		// Overwrites the columns that toContentValues supplies on the row whose service_id equals
		// service.serviceId; zero matching rows is silent.
		ContentValues cv = service.toContentValues();
		database.update("services", cv, "service_id"+"="+service.serviceId, null);
	}
	
	public Operator getService(int serviceId) {
		Operator service = null;
		Cursor cursor = null;
		try {
			// Null comes back both when there is no cursor and when it has no rows; otherwise only
			// the first row is loaded.
			cursor = database.query("services", serviceColumns, 
				"service_id" + "=" + serviceId, null, null, null, null);
		
			if (cursor == null)
				return null;
			if (cursor.getCount() <= 0)
				return null;
			cursor.moveToFirst();
			service = new Operator();
			service.loadFromCursor(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return service;
	}
	
	public int[] getServiceIds() {
		Cursor cursor = null;
		try {
			// Ids come back in sequence_id order, and an empty table yields a zero-length array,
			// which populateDefaults treats as the signal to seed.
			cursor = database.query("services", new String[] {"service_id"}, 
				null, null, null, null, "sequence_id");
			if (cursor != null && cursor.getCount() > 0) {
				int[] ret = new int[cursor.getCount()];
				cursor.moveToFirst();
				// The column index is looked up once and reused for every row.
				int idIx = cursor.getColumnIndex("service_id"); 
				int i = 0;
				do { 
					ret[i] = cursor.getInt(idIx);
					i++; 
				} while (cursor.moveToNext());
				return ret;
			} else {
				return new int[0];
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public Operator[] getServicesByType(int operatorType, boolean alphaOnly) {
		Operator[] services = null;
		Cursor cursor = null;
		try {
			// With operatorType 1 and alphaOnly true the selection becomes "type=1 AND
			// service_id>= 10"; with alphaOnly false it is just "type=1".
			String onlyAdditional = alphaOnly?" AND service_id>= 10":""; 
			cursor = database.query("services", serviceColumns, 
				"type"+"="+operatorType + onlyAdditional, null, null, null, "sequence_id");
		
			// Returns null, not an empty array, when nothing matches, so callers must test for
			// null.
			if (cursor == null)
				return null;
			int numResults = cursor.getCount();
			if (numResults <= 0)
				return null;
			cursor.moveToFirst();
			services = new Operator[numResults];
			int i = 0;
			do { 
				services[i] = new Operator();
				services[i].loadFromCursor(cursor);
				i++; 
			} while (cursor.moveToNext());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return services;
	}
	

/****************************** Accounts table utils *******************************************/	
	public long insertAccount(Account account) throws RalbezoException {
		// Returns the new row id from SQLiteDatabase.insert; KEY_ACCOUNT_NAME serves as the
		// null-column hack.
		ContentValues values = account.toContentValues();
		long accountId = database.insert("accounts", KEY_ACCOUNT_NAME, values);
		if (accountId == -1) {
			throw new RalbezoException( AppContext.getContext().getString(R.string.accounts_store_error));
		}
		return accountId;
	}
	
	public void deleteAccountById(int accountId) {
		database.delete("accounts", "" + accountId, null);
	}
	
	public void deleteAccountByNumber(long accountNumber) {
		database.delete("accounts", "" + accountNumber, null);
	}
	
	public void updateAccount(Account account) {
		ContentValues values = account.toContentValues();
		database.update("accounts", values, "" + account.accountId, null);
	}
		
	public Account getAccount(int accountId) {
		Account account = null;
		Cursor cursor = null;
		try {
			cursor = database.query("accounts", accountColumns,
					"" + accountId, null, null, null,  null);
			// Null signals both a missing cursor and an empty result.
			if (cursor == null)
				return null;
			if (cursor.getCount() <= 0)
				return null;
	
			cursor.moveToFirst();
			
			account = new Account();
			account.loadFromCursor(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return account;
	}
	
	public Recipient[] getSpecialServices() {
		Cursor cursor = null;
		Recipient[] sns;
		try {
			// No ORDER BY, so rows come back in whatever order SQLite returns them; both absence
			// cases give an empty array.
			cursor = database.query("special_services", specialServiceColumns, 
				null, null,	null, null, null);
			if (cursor == null)
				return new Recipient[0];
			int numResults = cursor.getCount();
			if (numResults <= 0)
				return new Recipient[0];
			cursor.moveToFirst();
			sns = new Recipient[numResults];
			int i = 0;
			do {
				Recipient sn = new Recipient();
				sn.loadFromCursor(cursor);
				sns[i] = sn;
				i++;
			} while (cursor.moveToNext());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}		
		return sns;
	}
	
	public int getSpecialServiceType(String number) {
		Cursor cursor = null;
		try {
			// The number is bound as an argument; String.valueOf turns a null number into the text
			// "null".
			cursor = database.query("special_services", new String[]{"type"}, 
				KEY_SPECIAL_SERVICE_NUMBER+"=?", new String[]{ String.valueOf(number) },	null, null, null);
			if (cursor == null)
				return -1;
			int numResults = cursor.getCount();
			// Any count other than exactly one row, including two or more matches, gives -1.
			if (numResults!=1)
				return -1;
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}		
	}
	
	public Account[] getAccounts(int serviceId) {
		Account[] accounts;
		Cursor cursor = null;
		try {
			cursor = database.query("accounts", accountColumns,
					"" + serviceId, null, null, null, null);
			// Unlike getActiveAccounts, absence here yields an empty array rather than null.
			if (cursor == null)
				return new Account[0];
			int numResults = cursor.getCount();
			if (numResults <= 0)
				return new Account[0];
			cursor.moveToFirst();
			accounts = new Account[numResults];
			int i = 0;
			do {
				accounts[i] = new Account();
				accounts[i].loadFromCursor(cursor);
				i++;
			} while (cursor.moveToNext());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return accounts;
	}
	
	public Account getAccountSafely(int accountId) {
		Account account = null;
		Cursor cursor = null;
		try {
			// Opens only when the field is null; a failure while opening returns null instead of
			// propagating, and a closed but non-null handle is used as is.
			if (database==null) {
				try {
					open();
				} catch (Exception e) {
					return null;
				}
			}
			cursor = database.query("accounts", accountColumns,
					"" + accountId, null, null, null,  null);
			if (cursor == null)
				return null;
			if (cursor.getCount() <= 0)
				return null;
	
			cursor.moveToFirst();
			
			account = new Account();
			account.loadFromCursor(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return account;
	}
	
	public Account[] getActiveAccounts(int serviceId, boolean isAdvanced, boolean isSwap) {
		Account[] accounts;
		Cursor cursor = null;
		try {
			String compare2 = isSwap?"":"";
			// The flag is inverted: isAdvanced true selects rows with is_active 0, false selects
			// is_active 1.
			int compare = isAdvanced?0:1;
				
			// For serviceId 2 and isAdvanced false the selection reads "service_type=2 AND
			// is_active=1"; no rows gives null.
			cursor = database.query("accounts", accountColumns,
				KEY_ACCOUNT_TYPE + "=" + serviceId + " AND " + KEY_ACCOUNT_IS_ACTIVE + "=" + compare + compare2, 
				null, null, null,  null);
			if (cursor == null)
				return null;
			int numResults = cursor.getCount();
			if (numResults <= 0)
				return null;
			cursor.moveToFirst();
			accounts = new Account[numResults];
			int i = 0;
			do {
				accounts[i] = new Account();
				accounts[i].loadFromCursor(cursor);
				i++;
			} while (cursor.moveToNext());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return accounts;
	}
	
/****************************** Conversation list table utils *******************************************/
	
	public ArrayList getConversations() {
		Cursor cursor = null;
		ArrayList conversationList = null;
		try {
			// Newest conversation first; any exception is logged and an empty list is returned, so
			// the result is never null.
			cursor = database.query("conversations_items", conversationItemColumns, null, null, null, null,
					"last_message_date DESC");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				conversationList = new ArrayList();
				do {
					Conversation conv = new Conversation();
					conv.loadFromCursor(cursor);
					conversationList.add(conv);
				} while (cursor.moveToNext());
			} else {
				conversationList = new ArrayList(0);
			}
		} catch (Exception e) {
			Log.e(logTag, e.getMessage());
			conversationList = new ArrayList(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return conversationList;
	}
		
	
	public int countUnreadMessages() {
		Cursor cursor = null;
		int count = 0;
		try {
			// Sums the unread counter across conversations: rows holding 3 and 2 give 5.
			cursor = database.query("conversations_items", new String[]{KEY_CONV_MESSAGES_TO_READ}, 
				KEY_CONV_MESSAGES_TO_READ+">0", null, null, null, "last_message_date DESC");
			if (cursor == null)
				return 0;
			if (cursor.getCount() <= 0)
				return 0;
			cursor.moveToFirst();
			do {
				count += cursor.getInt(0);
			} while (cursor.moveToNext());
		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	public int countUnreadMessagesRaw() {
		Cursor cursor = null;
		int count = 0;
		try {
			// Counts conversations with unread messages rather than messages: for the same rows
			// holding 3 and 2 this gives 2.
			cursor = database.rawQuery("select count(_id) from conversations_items where "+KEY_CONV_MESSAGES_TO_READ+">0", null);
			cursor.moveToFirst();
		
			if (cursor == null)
				return 0;
			if (cursor.getCount() <= 0)
				return 0;
			count  = cursor.getInt(0);
		
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}
	
	public Conversation getLatestUnreadConversation() {
		Cursor cursor = null;
		Conversation conversation = null;
		try {
			// Only the first row of the newest-first ordering is loaded, giving the most recent
			// conversation with unread messages, or null when there is none.
			cursor = database.query("conversations_items", conversationItemColumns, KEY_CONV_MESSAGES_TO_READ+">0", 
				null, null, null, "last_message_date DESC");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				conversation = new Conversation();
				conversation.loadFromCursor(cursor);
			} 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return conversation;
	}
	
	public Conversation getConversation(long accountNumber) {
		Conversation conversation = null;
		Cursor cursor = null;
		try {
			// The phone is compared as a number written into the SQL text; only the first matching
			// row is loaded.
			cursor = database.query("conversations_items", conversationItemColumns,
					KEY_CONV_RECIPIENT_PHONE_NUMBER + "=" + accountNumber, null, null, null,  null);
			if (cursor == null)
				return null;
			if (cursor.getCount() <= 0)
				return null;
	
			cursor.moveToFirst();
			conversation = new Conversation();
			conversation.loadFromCursor(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return conversation;
	}
	
	public Conversation getConversationByPersSender(String persSender) {
		Conversation conversation = null;
		Cursor cursor = null;
		try {
			// Only the sender of the conversation's last message is compared; without ORDER BY,
			// several matches yield whichever row SQLite returns first.
			cursor = database.query("conversations_items", conversationItemColumns,
					KEY_CONV_LAST_MSG_PERSONALIZED_SENDER + "=?", new String[]{ String.valueOf(persSender) }, null, null,  null);
			if (cursor == null)
				return null;
			if (cursor.getCount() <= 0)
				return null;
	
			cursor.moveToFirst();
			conversation = new Conversation();
			conversation.loadFromCursor(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return conversation;
	}
	
	public Conversation getConversationByUsername(String username) {
		Conversation conversation = null;
		Cursor cursor = null;
		try {
			// Matches the username of the last message only; a null username is bound as the text
			// "null".
			cursor = database.query("conversations_items", conversationItemColumns,
					KEY_CONV_LAST_MSG_USERNAME + "=?", new String[]{ String.valueOf(username) }, null, null,  null);
			if (cursor == null)
				return null;
			if (cursor.getCount() <= 0)
				return null;
	
			cursor.moveToFirst();
			conversation = new Conversation();
			conversation.loadFromCursor(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return conversation;
	}
	
	public long insertConversation(Conversation conversation) throws RalbezoException {
		// The returned value is the new conversation row id, despite the variable name.
		long accountId = database.insert("conversations_items", KEY_CONV_RECIPIENT_PHONE_NUMBER, conversation.toContentValues());
		if (accountId == -1) {
			throw new RalbezoException( AppContext.getContext().getString(R.string.conversations_store_error) );
		}
		return accountId;
	}
	
	public void updateConversation(Conversation conversation) {
		ContentValues values = conversation.toContentValues();
		database.update("conversations_items", values, conversation.dbId+"", null);
	}
		
	public void deleteConversation(long phone_number) {
		database.delete("conversations_items", "" + phone_number, null);
	}
	
	public void deleteAllConversations() {
		// A null where clause deletes every row of the table.
		database.delete("conversations_items", null, null);
	}
	
	public void removeConversation(Conversation conversation) {
		// Message rows are checked first because their deletion count decides whether the
		// conversation row is removed or rewritten.
		boolean deletedMessageOne = false;
		// The %d conversions require recipientPhone to be an integer type, otherwise String.format
		// throws; the selection picks this phone's messages of type 2.
		String messageReipientSelection = String.format("%s = %d AND %s = %d", KEY_MESSAGE_RECIPIENT_PHONE_NUMBER, conversation.recipientPhone, KEY_MESSAGE_TYPE, 2);
		// delete returns the number of rows removed, so any nonzero count means at least one type
		// 2 message existed.
		deletedMessageOne = (database.delete("messages", messageReipientSelection, null)==0)?false:true;
		if (!deletedMessageOne) { // is a multiple recipient message -> delete the conversation
			// Removes only the conversation row that matches the phone, has has_draft equal to 1
			// and has multiple_recipient equal to messageRecipient, which is written into the SQL
			// text between double quotes.
			String msgConvSelection = String.format("(%s = %d AND %s = %d) AND %s = \"%s\"", KEY_CONV_RECIPIENT_PHONE_NUMBER, conversation.recipientPhone, KEY_CONV_HAS_DRAFT, 1, KEY_CONV_MULTIPLE_RECIPIENT, conversation.messageRecipient);
			database.delete("conversations_items", msgConvSelection, null);
		} else { //if deleted 1 update conversation reference -> remove draft
			Cursor cursor = null;
			// Reloads the newest remaining message of any type for the phone, so the conversation
			// summary can be rebuilt from it.
			cursor = database.query("messages", RalbezoDatabase.messageColumns,
					KEY_MESSAGE_RECIPIENT_PHONE_NUMBER + "=" + conversation.recipientPhone, null, null, null, "date DESC");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				RalbezoMessage message = new RalbezoMessage();
				message.loadFromCursor(cursor);
				// With messagesCount 5 the row is stored with 4; if no message remains, the
				// conversation row is left unchanged.
				conversation.hasDraft = 0;
				conversation.messagesCount = conversation.messagesCount - 1;
				conversation.lastMessageText = message.text;
				conversation.lastMessageDate = message.msgDate;
				updateConversation(conversation);
				cursor.close();
			}
		}
	}
		
	public String getDraftText(Conversation msgConv) {
		String result = null;
		// Same selection as removeConversation: this phone's messages of type 2, newest first.
		String msgConvSelection = String.format("%s = %d AND %s = %d", KEY_MESSAGE_RECIPIENT_PHONE_NUMBER, msgConv.recipientPhone, KEY_MESSAGE_TYPE, 2);
		Cursor cursor = database.query("messages", RalbezoDatabase.messageColumns,
				msgConvSelection, null, null, null, "date DESC");
		// Returns the text of the newest such message, or null when none exists.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getString(cursor.getColumnIndex(KEY_MESSAGE_TEXT));
			cursor.close();
		}
		return result;
	}
	
/********************************* Message table utils ***********************************************/
	
	public long insertMessage(RalbezoMessage message) throws RalbezoException {
		ContentValues values = message.toContentValues();
		// Returns the new row id of the message; -1 from insert becomes a RalbezoException.
		long messageId = database.insert("messages", KEY_MESSAGE_RECIPIENT_PHONE_NUMBER, values);
		if (messageId == -1) {
			throw new RalbezoException(AppContext.getContext().getString(R.string.message_store_error));
		}
		return messageId;
	}
	
	
	public void updateMessage(RalbezoMessage message) {
		ContentValues values = message.toContentValues();
		database.update("messages", values, "" + message.dbId, null);
	}
		
	public void deleteMessage(long Id) {
		database.delete("messages", "" + Id, null);
	}
	
	public void deleteMessagesByPhone(long recipientPhoneNumber) {
		// Removes every message for the phone regardless of type; the conversation row is not
		// touched.
		database.delete("messages", KEY_MESSAGE_RECIPIENT_PHONE_NUMBER+"="+recipientPhoneNumber, null);
	}
	
	public void deleteMessagesByPersSender(String persSender) {
		// persSender is bound as an argument rather than written into the SQL text.
		database.delete("messages", KEY_MESSAGE_PERSONALIZED_SENDER+"=?", new String[]{persSender});
	}
	
	public void deleteMessagesByUsername(String username) {
		database.delete("messages", KEY_MESSAGE_USERNAME+"=?", new String[]{username});
	}
	
	public void markMessagesReadByPhone(long phone) {
		ContentValues cv = new ContentValues();
		// Marks every message for the phone as read, including ones already read; the unread
		// counter in conversations_items is not changed here.
		cv.put(KEY_MESSAGE_READ, 1);
		database.update("messages", cv, KEY_MESSAGE_RECIPIENT_PHONE_NUMBER+"="+phone, null);
	}
	
	public void markMessagesReadByUsername(String username) {
		ContentValues cv = new ContentValues();
		// Same as markMessagesReadByPhone but matches the bound username.
		cv.put(KEY_MESSAGE_READ, 1);
		database.update("messages", cv, KEY_MESSAGE_USERNAME+"=?", new String[]{ String.valueOf(username) });
	}
	
	public void markMessagesReadByPersSender(String persSender) {
		ContentValues cv = new ContentValues();
		// Same as markMessagesReadByPhone but matches the bound personalized sender.
		cv.put(KEY_MESSAGE_READ, 1);
		database.update("messages", cv, KEY_MESSAGE_PERSONALIZED_SENDER+"=?", new String[]{ String.valueOf(persSender) });
	}
	
	public long countMessages(Conversation conv) {
		long msgNo = 0;
		
		// Counts every message for the phone, of any type, by the size of a full-projection
		// cursor.
		Cursor cursor = database.query("messages", messageColumns,
				KEY_MESSAGE_RECIPIENT_PHONE_NUMBER + "=" + conv.recipientPhone, null, null, null,  null);
		if (cursor!=null) {
			msgNo  = cursor.getCount();
			cursor.close();
		}
		return msgNo;
	}
	
	public ArrayList getAllMessages() {
		Cursor cursor = null;
		ArrayList messagesArray = null;
		try {
			cursor = database.query("messages", messageColumns, null, null, null, null, "");
			// An empty table yields an empty list, never null.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				messagesArray = new ArrayList(cursor.getCount());
				do {
					RalbezoMessage msg = new RalbezoMessage();
					msg.loadFromCursor(cursor);
					messagesArray.add(msg);
				} while (cursor.moveToNext());
			} else {
				messagesArray = new ArrayList(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messagesArray;
	}
	
	/**
	 * numMessages must be zero or positive; zero means all rows.
	 */
	public ArrayList getMessagesByPhone(long recipientPhoneNumber, int numMessages) {
		Cursor cursor = null;
		ArrayList messagesArray = null;
		try {
			cursor = database.query("messages", messageColumns, KEY_MESSAGE_RECIPIENT_PHONE_NUMBER+"="+recipientPhoneNumber, null, null, null, "");
			if (cursor != null) {
				final int cursorCount = cursor.getCount();
				if (cursorCount > 0) {
					// With 10 rows and numMessages 3 the else branch starts at position 7 and
					// loads rows 7, 8 and 9, the final three of the cursor; with 2 rows and
					// numMessages 3 all rows are loaded.
					if (numMessages == 0  || cursorCount < numMessages) {
						cursor.moveToFirst();
						messagesArray = new ArrayList(cursorCount);
					} else {
						cursor.moveToPosition(cursorCount - numMessages);
						messagesArray = new ArrayList(numMessages);
					}
					do {
						RalbezoMessage msg = new RalbezoMessage();
						msg.loadFromCursor(cursor);
						messagesArray.add(msg);
					} while (cursor.moveToNext());
				} else {
					messagesArray = new ArrayList(0);
				}
			} else {
				messagesArray = new ArrayList(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messagesArray;
	}
	
	/**
	 * The phone and text are bound, while serverTimestamp is written into the SQL text as a
	 * number; a message counts as present only when all three match.
	 */
	public boolean messageExists(String recipientPhoneNumber, String text, long serverTimestamp) {
		Cursor cursor = null;
		boolean doesMessageExist = false;
		try {
			cursor = database.query("messages", messageColumns, KEY_MESSAGE_RECIPIENT_PHONE_NUMBER+"=? AND "+KEY_MESSAGE_SERVER_TIMESTAMP+"="+serverTimestamp+" AND "+KEY_MESSAGE_TEXT+"=?", new String[]{ String.valueOf(recipientPhoneNumber), String.valueOf(text) }, null, null, "");
			if (cursor != null) {
				final int cursorCount = cursor.getCount();
				if (cursorCount > 0) {
					doesMessageExist = true;
				}
			}
		} catch (Exception e) {
			doesMessageExist = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return doesMessageExist;
	}
	
	public ArrayList getMessagesByUsername(String username, int numMessages) {
		Cursor cursor = null;
		ArrayList messagesArray = null;
		try {
			// Same windowing as getMessagesByPhone, matching the bound username: zero or a larger
			// numMessages loads everything, otherwise only the final numMessages rows.
			cursor = database.query("messages", messageColumns, KEY_MESSAGE_USERNAME+"=?", new String[]{ String.valueOf(username) }, null, null, "");
			if (cursor != null) {
				final int cursorCount = cursor.getCount();
				if (cursorCount > 0) {
					if (numMessages == 0  || cursorCount < numMessages) {
						cursor.moveToFirst();
						messagesArray = new ArrayList(cursorCount);
					} else {
						cursor.moveToPosition(cursorCount - numMessages);
						messagesArray = new ArrayList(numMessages);
					}
					do {
						RalbezoMessage msg = new RalbezoMessage();
						msg.loadFromCursor(cursor);
						messagesArray.add(msg);
					} while (cursor.moveToNext());
				} else {
					messagesArray = new ArrayList();
				}
			} else {
				messagesArray = new ArrayList();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messagesArray;
	}
	
	public ArrayList getMessagesByPersSender(String persSender, int numMessages) {
		Cursor cursor = null;
		ArrayList messagesArray = null;
		try {
			// Same windowing as getMessagesByPhone, matching the bound personalized sender.
			cursor = database.query("messages", messageColumns, KEY_MESSAGE_PERSONALIZED_SENDER+"=?", new String[]{ String.valueOf(persSender) }, null, null, "");
			if (cursor != null) {
				final int cursorCount = cursor.getCount();
				if (cursorCount > 0) {
					if (numMessages == 0  || cursorCount < numMessages) {
						cursor.moveToFirst();
						messagesArray = new ArrayList(cursorCount);
					} else {
						cursor.moveToPosition(cursorCount - numMessages);
						messagesArray = new ArrayList(numMessages);
					}
					do {
						RalbezoMessage msg = new RalbezoMessage();
						msg.loadFromCursor(cursor);
						messagesArray.add(msg);
					} while (cursor.moveToNext());
				} else {
					messagesArray = new ArrayList(0);
				}
			} else {
				messagesArray = new ArrayList(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messagesArray;
	}
	
	public void deleteAllMessages() {
		// A null where clause deletes every message.
		database.delete("messages", null, null);
	}
	
	/** Deletes every conversation and message (the "delete all conversations" reset). */
	public void clearData() {
		// No transaction wraps the two deletes, so a failure in the second leaves the messages in
		// place after the conversations are gone.
		deleteAllConversations();
		deleteAllMessages();
	}
	
/********************************* Contact table utils ***********************************************/
	
	public void insertContact(Contact contact) throws RalbezoException {
		ContentValues values = contact.toContentValues();
		// "name" is the null-column hack; -1 from insert becomes a RalbezoException with the
		// generic store message.
		long contactId = database.insert("sk_contacts", "name", values);
		if (contactId == -1) {
			throw new RalbezoException( AppContext.getContext().getString(R.string.generic_store_error));
		}
	}
	
	public void updateContact(Contact contact) {
		ContentValues values = contact.toContentValues();
		database.update("sk_contacts", values, contact.contactId+"", null);
	}
		
	public Contact getContactByPhone(String phone) {
		Contact contact = null;
		Cursor cursor = null;
		try {
			// Exact match on the bound phone; syncContacts looks contacts up here with the
			// normalized phone, so contacts it writes carry normalized numbers.
			cursor = database.query("sk_contacts", contactColumns, KEY_CONTACT_PHONE+"=?", new String[]{phone}, null, null, null);
			if (cursor == null)
				return null;
			if (cursor.getCount() <= 0)
				return null;
	
			cursor.moveToFirst();
			contact = new Contact();
			contact.loadFromCursor(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contact;
	}
	
	public Contact getContactByPhoneSuffix(String phone) {
		Contact contact = null;
		Cursor cursor = null;
		try {
			// LIKE with a leading % matches any stored phone ending in the argument, so "1234"
			// matches "5551234"; % or _ inside the argument also act as wildcards, and only the
			// first match is loaded.
			cursor = database.query("sk_contacts", contactColumns, KEY_CONTACT_PHONE+" LIKE ?", new String[]{ "%"+phone }, null, null, null);
			if (cursor == null)
				return null;
			if (cursor.getCount() <= 0)
				return null;
	
			cursor.moveToFirst();
			contact = new Contact();
			contact.loadFromCursor(cursor);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contact;
	}
	
	public Vector getAllContacts() {
		Cursor cursor = null;
		Vector contactsVector = null;
		try {
			// Reopens when the handle is missing or closed, unlike most methods here.
			if (database==null || !database.isOpen()) {
				open();
			}
			cursor = database.query("sk_contacts", contactColumns,
					null, null, null, null,  null);
			// Returns null rather than an empty Vector when there are no contacts.
			if (cursor == null)
				return null;
			if (cursor.getCount() <= 0)
				return null;
	
			cursor.moveToFirst();
			contactsVector = new Vector();
			do {
				Contact contact = new Contact();
				contact.loadFromCursor(cursor);
				contactsVector.add(contact);
			} while (cursor.moveToNext());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactsVector;
	}
	
	
	/********************************* Counters table utils ***********************************************/
	
	public void recordMessageCount(RecipientCount rc) {
		
		// Increments the existing counter row for the recipient and account pair, or inserts a new
		// row when counterExists finds none.
		if (this.counterExists(rc.recipient, rc.accountId)) {
			
			// Builds "UPDATE counters_messages SET count = count + 1 WHERE recipient = ? AND
			// account_id = ?", so a stored count of 4 becomes 5 without reading it first.
			String rawQuery = String.format("UPDATE %s SET %s = %s + 1 WHERE %s = ? AND %s = ?", 
					"counters_messages", RalbezoDatabase.KEY_COUNTER_MESSAGE_COUNT, RalbezoDatabase.KEY_COUNTER_MESSAGE_COUNT, 
					RalbezoDatabase.KEY_COUNTER_MESSAGE_RECIPIENT, 
					RalbezoDatabase.KEY_COUNTER_MESSAGE_ACCOUNT_ID);
			
			database.execSQL(rawQuery, new Object[] { String.valueOf(rc.recipient), String.valueOf(rc.accountId) });
		} else {
			// The inserted count is whatever rc carries in toContentValues; the insert result is
			// not checked here.
			database.insert("counters_messages", KEY_COUNTER_MESSAGE_ACCOUNT_ID, rc.toContentValues());
		}
	}
	
	/**
	 * True only when exactly one row matches; with two matching rows it returns false, and
	 * recordMessageCount then inserts another row.
	 */
	private boolean counterExists(String recipient, long accountId) {
		final boolean returnValue; 
		String rawQuery = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?", 
				"counters_messages", RalbezoDatabase.KEY_COUNTER_MESSAGE_RECIPIENT, 
				RalbezoDatabase.KEY_COUNTER_MESSAGE_ACCOUNT_ID);
		Cursor cursor = null;
		
		try {
			cursor = database.rawQuery(rawQuery, new String[] { String.valueOf(recipient), String.valueOf(accountId) });
			int count = cursor.getCount();
			returnValue = (count == 1)?true:false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return returnValue;
	}
	

	public RecipientCount[] getCountersByRecipient(String recipient) {
		RecipientCount[] returnValue = null;
		Cursor cursor = null;
		
		try {
			// Rows for the bound recipient, highest count first; no rows gives an empty array.
			cursor =  database.query("counters_messages", RalbezoDatabase.messageCounterColumns, 
					KEY_COUNTER_MESSAGE_RECIPIENT + " =?", new String[]{ recipient }, null, null, 
					KEY_COUNTER_MESSAGE_COUNT +" DESC");
			if (cursor == null || cursor.getCount()<=0) {
				returnValue = new RecipientCount[0];
			} else {
				returnValue = new RecipientCount[cursor.getCount()];
				cursor.moveToFirst();
				int i = 0;
				do {
					RecipientCount rc = new RecipientCount();
					rc.loadFromCursor(cursor);
					returnValue[i] = rc;
					i++;
				} while(cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		} 
		return returnValue;
	}
	
	public void deleteCounter(int dbId) {
		database.delete("counters_messages", "", new String[] { String.valueOf(dbId) });
	}
	
	public void updateCounter(RecipientCount rc) {
		database.update("counters_messages", rc.toContentValues(), "", new String[] { String.valueOf(rc.dbId) });
	}
	
	/********************************* Contact sync utils ***********************************************/
	@SuppressWarnings("rawtypes")
	public void syncContacts(Vector contacts, String[] statuses, String[] recipientTypes, boolean saveStatuses, boolean saveRecipientTypes) {
		// statuses and recipientTypes are read at the same index as contacts, so when their flags
		// are set they must be at least as long as the Vector.
		try {
			if (contacts!=null) {
				int cCount = contacts.size();
				for (int i=0; i<cCount; i++) {
					// Elements must be Contact2; a different type throws ClassCastException, which
					// the outer catch logs, ending the loop for the remaining contacts.
					final Contact2 contact = (Contact2)contacts.elementAt(i);
					final String phone = contact.getPhoneNumber();
					String normPhone;
					// Phones are normalized before lookup so that the same number written in
					// different forms maps to one stored contact.
					if (!Util.isNormalizedPhone(phone))
						normPhone = Util.normalizePhone(phone); 
					else
						normPhone = phone;
					
					boolean isNewContact = false;
					
					Contact ralbezoContact = getContactByPhone(normPhone);
					if (ralbezoContact==null) {
						ralbezoContact = new Contact(normPhone);
						isNewContact = true;
					}
					
					// The status "1" sets isRalbezo to true and any other value sets it to false;
					// both cases mark the contact as analyzed.
					if (saveStatuses) {
						ralbezoContact.isRalbezo = (statuses[i].equals("1"))?true:false;
						ralbezoContact.analyzed = true;
					}
					// A non-numeric entry throws NumberFormatException, which the outer catch
					// logs, stopping the remaining contacts.
					if (saveRecipientTypes) {
						ralbezoContact.carrierId = Integer.parseInt(recipientTypes[i]); 
					}
					// The name is overwritten on every pass, whether or not statuses or types are
					// saved.
					ralbezoContact.name = contact.getFullName();
					// A store error for one contact is logged and the loop moves on to the next.
					try {
						if (isNewContact)
							insertContact(ralbezoContact);
						else 
							updateContact(ralbezoContact);
					} catch (RalbezoException e) {
						Log.e(logTag, e.toString(), e);
					}
				}
			}
		} catch (Exception e) {
			Log.e(logTag, e.toString(), e);
		}
	}
	
	/**
	 * The table is emptied before inserting, with no transaction; if an insert fails, the
	 * RalbezoException leaves only the rows inserted before it.
	 */
	@SuppressWarnings("rawtypes")
	public void replaceSpecialServices(Context context, Vector services) throws RalbezoException {
		database.delete("special_services", null, null);
		Iterator it = services.iterator(); 
		while (it.hasNext()) {
			Recipient sn = (Recipient)it.next();
			ContentValues values = sn.toContentValues();
			long returnValue = database.insert("special_services", KEY_SPECIAL_SERVICE_NAME, values);
			if (returnValue == -1) {
				throw new RalbezoException( AppContext.getContext().getString(R.string.generic_store_error));
			}
		}
	}
	
	public int countMessagesNotIn(String[] allowednumbers) {
		Cursor cursor = null;
		int returnValue = 0;
		String numberList = "(" + Util.join(allowednumbers, "") + ")";
		String rawQuery = String.format("SELECT COUNT(*) FROM %s WHERE %s NOT IN %s", 
				"messages", KEY_MESSAGE_RECIPIENT_PHONE_NUMBER, numberList);
		try {
			cursor = database.rawQuery(rawQuery, null);
			if (cursor == null) {
				return 0;
			} else { 
				cursor.moveToFirst();
				returnValue = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return returnValue;
	}
	

	public ServiceInfo[] getStatusUpdateServices() {
		ServiceInfo[] returnValue = null;
		
		// Opens only when the handle is null; a closed handle is not reopened.
		if (database==null)
			open();
		
		Cursor cursor = null;
		try {
			// All status update services in ascending position order; an empty table gives an
			// empty array.
			cursor = database.query("status_update_service", statusUpdateServiceColumns, 
				null, null, null, null, KEY_SERVICE_POSITION+" ASC");
			
			if (cursor != null && cursor.getCount()>0) {
				returnValue = new ServiceInfo[cursor.getCount()];
				cursor.moveToFirst();
				int i = 0;
				do {
					ServiceInfo service = new ServiceInfo();
					service.loadFromCursor(cursor);
					returnValue[i] = service;
					i++;
				} while(cursor.moveToNext());
			} else {
				returnValue = new ServiceInfo[0];
			} 
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return returnValue;
	}
	
	public ServiceInfo[] getSelectedStatusUpdateServices() {
		ServiceInfo[] returnValue = null;
		
		if (database==null)
			open();
		
		Cursor cursor = null;
		try {
			// Only rows whose user_selected is 1, in ascending position order; none gives an empty
			// array.
			cursor = database.query("status_update_service", statusUpdateServiceColumns, 
				KEY_SERVICE_USER_SELECTED + "=1", null, null, null, KEY_SERVICE_POSITION+" ASC");
			
			if (cursor != null && cursor.getCount()>0) {
				returnValue = new ServiceInfo[cursor.getCount()];
				cursor.moveToFirst();
				int i = 0;
				do {
					ServiceInfo service = new ServiceInfo();
					service.loadFromCursor(cursor);
					returnValue[i] = service;
					i++;
				} while(cursor.moveToNext());
			} else {
				returnValue = new ServiceInfo[0];
			} 
		} finally {
				if (cursor != null) {
					cursor.close();
				}
		}
		return returnValue;
	}
	
	public ServiceInfo getStatusUpdateService(int serviceId) {
		ServiceInfo ret = null;
		Cursor cursor = null;
		
		if (database==null)
			open();
		try {
			cursor = database.query("status_update_service", statusUpdateServiceColumns, 
					"service_id" + "=" + serviceId, null, null, null, null);
			
			if (cursor == null)
				return null;
			int numResults = cursor.getCount();
			// Null unless exactly one row matches the service id.
			if (numResults != 1)
				return null;
			cursor.moveToFirst();
			ret = new ServiceInfo();
			ret.loadFromCursor(cursor);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}
	
	public int[] getStatusUpdateServiceIds() {
		Cursor cursor = null;
		try {
			// No ORDER BY, so ids come in whatever order SQLite returns; an empty table gives an
			// empty array.
			cursor = database.query("status_update_service", new String []{"service_id"}, 
				null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				int[] ret = new int[cursor.getCount()];
				cursor.moveToFirst();
				int i = 0;
				do {
					ret[i] = cursor.getInt(0);
					i++; 
				} while (cursor.moveToNext());
				return ret;
			} else {
				return new int[0];
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Each service is written with toContentValuesWithCredentials; KEY_SERVICE_IMAGE_LINK_LENGTH
	 * is the null-column hack.
	 */
	@SuppressWarnings("rawtypes")
	public void insertStatusUpdateServices(Vector services) {
		Iterator it = services.iterator(); 
		while (it.hasNext()) {
			ServiceInfo operator = (ServiceInfo)it.next();
			ContentValues values = operator.toContentValuesWithCredentials();
			database.insert("status_update_service", KEY_SERVICE_IMAGE_LINK_LENGTH, values);
		}
	}
	
	public void updateStatusUpdateService(ServiceInfo service) {
		// Rewrites the row for the bound service id, using the values from
		// toContentValuesWithCredentials.
		database.update("status_update_service", service.toContentValuesWithCredentials(), 
			"service_id" + " =?", new String[] { String.valueOf(service.getServiceId()) });
	}
	
	/**
	 * Unlike updateStatusUpdateService, each row is rewritten from toContentValues rather than
	 * toContentValuesWithCredentials, matched by the bound service id.
	 */
	@SuppressWarnings("rawtypes")
	public void updateStatusUpdateServices(Vector services) {
		Iterator it = services.iterator(); 
		while (it.hasNext()) {
			ServiceInfo netComm = (ServiceInfo)it.next();
			database.update("status_update_service", netComm.toContentValues(), 
				"service_id" + " =?", new String[] { String.valueOf(netComm.getServiceId()) });
		}
	}
	
	public void deleteStatusUpdateServices(int[] toDelete) {
		String serviceIdList = "(" + Util.join(toDelete, "") + ")";
		database.delete("status_update_service", "service_id" + " IN " + serviceIdList, null);
	}
	
	/*---------------------------------- Viral popup table methods -----------------------------------------*/
	
	public int[] getViralPopupTypes() {
		Cursor cursor = null;
		try {
			// Every stored popup type in table order; an empty table gives a zero-length array,
			// which populateDefaults checks before seeding.
			cursor = database.query("viral_popup", new String []{KEY_VIRAL_POPUP_TYPE}, 
				null, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				int[] ret = new int[cursor.getCount()];
				cursor.moveToFirst();
				int i = 0;
				do {
					ret[i] = cursor.getInt(0);
					i++; 
				} while (cursor.moveToNext());
				return ret;
			} else {
				return new int[0];
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public void insertViralPopup(MessageTemplate template) {
		// KEY_VIRAL_POPUP_TEXT is the null-column hack; the insert result is not checked.
		database.insert("viral_popup", KEY_VIRAL_POPUP_TEXT, template.toContentValues());
	}
	
	public MessageTemplate getViralPopup(int type) {
		Cursor cursor = null;
		MessageTemplate returnValue = null;
		try {
			// Loads the first row with the bound type, or returns null when none exists.
			cursor = database.query("viral_popup", RalbezoDatabase.viralPopupColumns, 
				RalbezoDatabase.KEY_VIRAL_POPUP_TYPE + "= ?", new String[] { String.valueOf(type) }, 
				null, null, null);
			if (cursor == null) {
				returnValue = null;
			} else { 
				if (cursor.getCount() <= 0){
					returnValue = null;
				} else {
					cursor.moveToFirst();
					returnValue = new MessageTemplate();
					returnValue.loadFromCursor(cursor);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return returnValue;
	}
	
	public void deleteViralPopups() {
		// A null where clause deletes every popup, so the next populateDefaults call seeds them
		// again.
		database.delete("viral_popup", null, null);
	}
	
	
	/*---------------------------------- Verified number table methods -----------------------------------------*/
	
	public long getDefaultSmsClassicNumber() {
		Cursor cursor = null;
		long returnValue;
		try {
			// Returns the first number whose classic default flag is 1, or -1 when there is none.
			cursor = database.query("verified_number", 
					new String[] {KEY_VERIFIED_NUMBER}, KEY_VERIFIED_NUMBER_IS_DEFAULT_FOR_CLASSIC_SMS + "=1", 
					null, null, null, null);
			if (cursor == null) {
				returnValue = -1;
			} else { 
				if (cursor.getCount() <= 0){
					returnValue = -1;
				} else {
					cursor.moveToFirst();
					returnValue = cursor.getLong(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return returnValue;
	}
	
	public long getDefaultSmsRalbezoNumber() {
		Cursor cursor = null;
		long returnValue;
		try {
			// Same as getDefaultSmsClassicNumber, using the flag for the other default.
			cursor = database.query("verified_number", 
					new String[] {KEY_VERIFIED_NUMBER}, KEY_VERIFIED_NUMBER_IS_DEFAULT_FOR_RALBEZO_SMS + "=1", 
					null, null, null, null);
			if (cursor == null) {
				returnValue = -1;
			} else { 
				if (cursor.getCount() <= 0){
					returnValue = -1;
				} else {
					cursor.moveToFirst();
					returnValue = cursor.getLong(0);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return returnValue;
	}
	
	public void deleteVerifiedNumbers() {
		// A null where clause deletes every verified number.
		database.delete("verified_number", null, null);
	}
	
	public void insertVerifiedNumbers(Vector numbers) {
		// Rows are appended; existing rows stay unless deleteVerifiedNumbers is called first.
		Iterator it = numbers.iterator(); 
		while (it.hasNext()) {
			SenderNumber nn = (SenderNumber)it.next();
			ContentValues values = nn.toContentValues();
			database.insert("verified_number", KEY_VERIFIED_NUMBER_IS_VALID_FOR_RALBEZO, values);
		}
	}
	
	public void setDefaultSmsClassic(long number) {
		ContentValues values = new ContentValues();
		values.put(KEY_VERIFIED_NUMBER_IS_DEFAULT_FOR_CLASSIC_SMS, 1);
		// Sets the flag on the rows matching the number without clearing it on other rows; with
		// several flagged rows, getDefaultSmsClassicNumber returns whichever row the query yields
		// first.
		database.update("verified_number", values, KEY_VERIFIED_NUMBER+" ="+number, null);
	}

	public void setDefaultSmsRalbezo(long number) {
		ContentValues values = new ContentValues();
		values.put(KEY_VERIFIED_NUMBER_IS_DEFAULT_FOR_RALBEZO_SMS, 1);
		// Same as setDefaultSmsClassic, for the flag read by getDefaultSmsRalbezoNumber.
		database.update("verified_number", values, KEY_VERIFIED_NUMBER+" ="+number, null);
	}
	
	public String[] getValidRalbezoNumbers() {
		String[] ret = null;
		Cursor cursor = null;
		try {
			// Numbers whose valid flag is 1, read as strings; none gives an empty array.
			cursor = database.query("verified_number", new String[] {KEY_VERIFIED_NUMBER}, 
					KEY_VERIFIED_NUMBER_IS_VALID_FOR_RALBEZO+"=1", null, null, null, null);
			if (cursor != null && cursor.getCount()>0) {
				ret = new String[cursor.getCount()];
				cursor.moveToFirst();
				int i=0;
				do {
					ret[i++] = cursor.getString(0);
				} while (cursor.moveToNext());
			} else {
				ret = new String[0]; 
			}
		} finally {
			if (cursor!=null) cursor.close();
		}
		return ret;
	}
	
	public String[] getAllVerifiedNumbers() {
		String[] ret = null;
		Cursor cursor = null;
		try {
			// All stored numbers, read as strings regardless of flags; none gives an empty array.
			cursor = database.query("verified_number", new String[] {KEY_VERIFIED_NUMBER}, 
					null, null, null, null, null);
			if (cursor != null && cursor.getCount()>0) {
				ret = new String[cursor.getCount()];
				cursor.moveToFirst();
				int i=0;
				do {
					ret[i++] = cursor.getString(0);
				} while (cursor.moveToNext());
			} else {
				ret = new String[0]; 
			}
		} finally {
			if (cursor!=null) cursor.close();
		}
		return ret;
	}
	
	/*---------------------------------- Message template table methods -----------------------------------------*/
	
	public ArrayList getMessageTemplates() {
		Cursor cursor = null;
		ArrayList templateList = null;
		try {
			// Templates with the highest count first, loaded as TextCountRecord objects; an empty
			// table gives an empty list.
			cursor = database.query("message_template", messageTemplateColumns, null, null, null, null,
					KEY_MESSAGE_TEMPLATE_COUNT+" DESC");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				templateList = new ArrayList();
				do {
					TextCountRecord messageRec = new TextCountRecord();
					messageRec.loadFromCursor(cursor);
					templateList.add(messageRec);
				} while (cursor.moveToNext());
			} else {
				templateList = new ArrayList(0);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return templateList;
	}
	
	public void insertMessageTemplate(TextCountRecord messageRec) {
		// KEY_MESSAGE_TEMPLATE_COUNT is the null-column hack; the insert result is not checked.
		database.insert("message_template", KEY_MESSAGE_TEMPLATE_COUNT, messageRec.toContentValues());
	}
	
	public void deleteMessageTemplate(TextCountRecord messageRec) {
		database.delete("message_template", "", new String[] { String.valueOf(messageRec.getDbId()) });
	}
	
	public void updateMessageTemplate(TextCountRecord messageRec) {
		database.update("message_template", messageRec.toContentValues(), "", new String[] { String.valueOf(messageRec.getDbId()) });
	}
	
	public long getOldestSmsSentDate() {
		Cursor cursor = null;
		// MIN skips accounts whose sent date is 0 or less; an aggregate without GROUP BY returns
		// one row, so the -1 branches apply only when no row comes back at all, and when no
		// account qualifies that row holds SQL NULL.
		String rawQuery = String.format("SELECT MIN(%s) FROM %s WHERE %s > 0", 
				KEY_ACCOUNT_SMS_SENT_DATE, "accounts", KEY_ACCOUNT_SMS_SENT_DATE);
		long returnValue;
		try {
			cursor = database.rawQuery(rawQuery, null);
			if (cursor == null)
				return -1;
			if (cursor.getCount() <= 0) 
				return -1;
			cursor.moveToFirst();
			returnValue = cursor.getLong(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return returnValue;
	}
	
	public void resetSmsSent(long date) {
		ContentValues values = new ContentValues();
		// A null where clause applies the new date and a zero sent count to every account row.
		values.put(KEY_ACCOUNT_SMS_SENT_DATE, date);
		values.put(KEY_ACCOUNT_SENT, 0);
		database.update("accounts", values, null, null);
	}
}
