/*
 * Keeps one SQLite database for the app and all reads and writes against it. The top of the class
 * holds table and column names, the CREATE and ALTER statements, and the projection arrays that
 * the queries use. A process-wide singleton wraps a writable SQLiteDatabase, which the inner
 * helper creates on first use and upgrades step by step when DATABASE_VERSION rises. A caller gets
 * the instance with getDBAdapter, then calls open or openAndInitializeDefaultValues so that m_db
 * is set, and only then uses the query, insert, update and delete methods. Most query methods copy
 * each cursor row into a domain object through that object's initializeBy-style method and close
 * the cursor in a finally block.
 */
package com.ralbezo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralbezo.R;
import com.ralbezo.exception.RalbezoException;
import com.ralbezo.structure.Account;
import com.ralbezo.structure.CounterMessage;
import com.ralbezo.structure.PIMContact;
import com.ralbezo.structure.Service;
import com.ralbezo.structure.RalbezoContact;
import com.ralbezo.structure.SpecialServiceNumber;
import com.ralbezo.structure.StatusUpdateService;
import com.ralbezo.structure.VerifiedNumber;
import com.ralbezo.structure.ViralPopup;
import com.ralbezo.structure.msg.Conversation;
import com.ralbezo.structure.msg.Message;
import com.ralbezo.structure.msg.MessageTemplate;
import com.ralbezo.util.RalbezoContextFactory;
import com.ralbezo.util.Util;

import java.util.ArrayList;
import java.util.Vector;

/**
 * All methods share the singleton's single m_db handle. No method here starts a transaction except
 * the helper's onUpgrade, so multi-row writes such as updateSpecialServicesNumbers or
 * inserServicesForStatusUpdate commit one statement at a time.
 */
public class DBAdapter {
	/**
	 * Holds the context from the first getDBAdapter call. The helper and the viral popup strings
	 * use it, while error messages and seeded names read their strings through
	 * RalbezoContextFactory instead.
	 */
	private Context m_context;

	private static String LOG_TAG = DBAdapter.class.getCanonicalName();
	private static final String DATABASE_NAME = "ralbezo.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version and this
	 * one on the next getWritableDatabase. Each new version needs its own case in onUpgrade, and
	 * the matching column or table must also go into the CREATE statements, so that fresh installs
	 * and upgraded databases end with the same schema.
	 */
	private static final int DATABASE_VERSION = 8;

	/*
	 * Table names
	 */
	private static final String TABLE_ACCOUNTS = "accounts";
	private static final String TABLE_SERVICES = "services";
	private static final String TABLE_CONVERSATIONS_ITEM = "conversations_items";
	private static final String TABLE_COUNTERS_MESSAGES = "counters_messages";
	private static final String TABLE_MESSAGES = "messages";
	/**
	 * The Java constant says RALBEZO, but the table is stored on disk as sk_contacts, which is the
	 * name every SQL statement uses.
	 */
	private static final String TABLE_RALBEZO_CONTACTS = "sk_contacts";
	private static final String TABLE_SPECIAL_SERVICES = "special_services";
	private static final String TABLE_STATUS_UPDATE_SERVICE = "status_update_service";
	private static final String TABLE_VIRAL_POPUP = "viral_popup";
	private static final String TABLE_VERIFIED_NUMBER = "verified_number";
	private static final String TABLE_MESSAGE_TEMPLATE = "message_template";

	/*
	 * Account Table columns names
	 */
	public static final String KEY_ACCOUNT_DB_ID = "_id";
	/**
	 * Account column names. The same constants appear in CREATE_ACCOUNT_TABLE and
	 * KEY_ACCOUNT_COLUMNS, so renaming one changes the SQL in all of them, and existing databases
	 * would then need an upgrade step.
	 */
	public static final String KEY_ACCOUNT_SEQUENCE_ID = "sequence_id";
	public static final String KEY_ACCOUNT_NAME = "name";
	public static final String KEY_ACCOUNT_USERNAME = "username";
	public static final String KEY_ACCOUNT_PASSWORD = "password";
	public static final String KEY_ACCOUNT_SIGN = "sign";
	/**
	 * getOldestSmsSendDate reads this column as MIN over positive values, and
	 * resetSmsSentCounterForAllAccountsAndSetDate writes a long time into it. It is declared
	 * DATETIME, but the only value written here is a long.
	 */
	public static final String KEY_ACCOUNT_SMS_SENT_DATE = "sms_sent_date";
	// this is the number of sms sent from credentials of this account
	public static final String KEY_ACCOUNT_SMS_TOTAL_SENT = "sms_total_sent";
	// number of sms sent from the last check
	public static final String KEY_ACCOUNT_SMS_SENT = "sms_sent";
	public static final String KEY_ACCOUNT_SESSION_ID = "session_id";
	public static final String KEY_ACCOUNT_FROM_NUMBER = "from_number";
	/**
	 * getAccounts(int), getAccountFor, deleteAccountsForFkServiceId and
	 * determinateAccountIdWithTheMajorPriority all filter on this column. The exclude option of
	 * getAccounts keeps only values of 10 or more, the same cut that getServices applies to
	 * service_id.
	 */
	public static final String KEY_ACCOUNT_FK_SERVICE_ID = "fk_svc_id";
	public static final String KEY_ACCOUNT_AV_SMS = "available_sms";
	public static final String KEY_ACCOUNT_LEFT_AV_SMS = "left_sms";
	// number of sms that user decide to renew at each interval
	public static final String KEY_ACCOUNT_RENEW_INTERVAL = "renew_interval";
	public static final String KEY_ACCOUNT_LEFT_AV_SMS_RENEW_INTERVAL = "left_sms_ri";
	public static final String KEY_ACCOUNT_EXPIRY_DATE = "expiry_date";
	public static final String KEY_ACCOUNT_LEFT_AV_SMS_EXPIRY_DATE = "left_sms_ed";
	public static final String KEY_ACCOUNT_START_DATE = "start_date";
	public static final String KEY_ACCOUNT_LEFT_AV_SMS_START_DATE = "left_sms_sd";
	public static final String KEY_ACCOUNT_LEFT_AV_LAST_RENEW_DATE = "left_sms_last_rd";
	public static final String KEY_ACCOUNT_TO_OPERATOR = "to_operator";
	public static final String KEY_ACCOUNT_LEFT_AV_SMS_TO_OPERATOR = "left_sms_to";
	public static final String KEY_ACCOUNT_TYPE_OF_SERVICE = "service_type";
	public static final String KEY_ACCOUNT_DELETE_SENT = "delete_sent";
	public static final String KEY_ACCOUNT_CHOSEN_FOR_STATUS_UPDATE = "chosen_svc_update";
	/**
	 * Matched only against the literal 1 in getAccounts(int, boolean, boolean). Rows holding any
	 * other value are returned only when that method is asked to read inactive accounts too.
	 */
	public static final String KEY_ACCOUNT_IS_ACTIVE = "is_active";
	public static final String KEY_ACCOUNT_CREDENTIALS_REQ = "cred_required";

	/*
	 * Service columns names
	 */
	public static final String KEY_SERVICE_DB_ID = "_id";
	/**
	 * getService, updateService and deleteServiceWith key on this column, not on the _id row id.
	 * More than one row with the same service_id would be updated or deleted together.
	 */
	public static final String KEY_SERVICE_ID = "service_id";
	/**
	 * getAllServiceIds and getServices return services in ascending order of this column.
	 */
	public static final String KEY_SERVICE_SEQUENCE_ID = "sequence_id";
	public static final String KEY_SERVICE_NAME = "name";
	public static final String KEY_SERVICE_ONLY_ITALIAN = "only_italian";
	public static final String KEY_SERVICE_CAPTCHA_LENGTH = "captcha_length";
	public static final String KEY_SERVICE_CAPTCHA_CASE_SENSITIVE = "captcha_case_sensitive";
	/**
	 * The DEFAULT 160 in the CREATE statement applies only when the inserted ContentValues leave
	 * this column out.
	 */
	public static final String KEY_SERVICE_MAX_TEXT_LENGTH = "max_text_length";
	public static final String KEY_SERVICE_COST_FOR_SMS = "cost_for_sms";

	public static final String KEY_SERVICE_SIGN_IN_MESSAGE = "sign_in_msg";
	public static final String KEY_SERVICE_DESCRIPTION = "description";

	public static final String KEY_SERVICE_FIRST_SEGMENT_LENGTH = "fst_msg_length";
	public static final String KEY_SERVICE_FURTHER_SEGMENT_LENGTH = "fth_msg_length";
	public static final String KEY_SERVICE_NUMERIC_USERNAME = "num_username";
	/**
	 * getServices filters on this column, comparing it with the typeOfService argument.
	 */
	public static final String KEY_SERVICE_TYPE = "type";
	public static final String KEY_SERVICE_MAX_IMAGE_SIZE = "max_image_size";
	public static final String KEY_SERVICE_IMAGE_LINK_LENGTH = "image_link_length";

	public static final String KEY_SERVICE_ALWAYS_IN_LIST = "always_in_list";

	public static final String KEY_SERVICE_CREDENTIALS_REQ = "cred_required";
	public static final String KEY_SERVICE_CAN_SEND_IMAGE = "can_send_image";

	/*
	 * Ralbezo Contacts columns
	 */
	public static final String KEY_SK_CONTACTS_DB_ID = "_id";
	/**
	 * Unique and indexed, so each phone text has at most one contact row and exact lookups in
	 * getRalbezoContact use the index.
	 */
	public static final String KEY_SK_CONTACTS_PHONE = "phone";
	public static final String KEY_SK_CONTACTS_CARRIER_ID = "carrier_id";
	public static final String KEY_SK_CONTACTS_IS_RALBEZO = "is_ralbezo";
	public static final String KEY_SK_CONTACTS_ANALYZED = "analyzed";
	public static final String KEY_SK_CONTACTS_NAME = "name";

	/*
	 * messages columns
	 */
	public static final String KEY_MESSAGES_ID = "_id";
	public static final String KEY_MESSAGES_TEXT = "text";
	public static final String KEY_MESSAGES_DATE_TEXT = "date";
	public static final String KEY_MESSAGES_ACCOUNT_ID = "account_id";
	/**
	 * Defaults to 1 on insert. deleteDraftFor and getDraftMessageTextFor treat the value 2 as a
	 * draft.
	 */
	public static final String KEY_MESSAGES_TYPE_ID = "type";
	public static final String KEY_MESSAGES_READ = "read";
	public static final String KEY_MESSAGES_PERS_SENDER = "pers_sender";
	/**
	 * Join key to conversations_items.phone_number in CONVERSATION_MESSAGES_JOIN, and the grouping
	 * column of the conversation queries. It is indexed by CREATE_MESSAGES_TABLE_PHONE_INDEX.
	 */
	public static final String KEY_MESSAGES_PHONE_NUMBER = "message_phone_number";
	public static final String KEY_MESSAGES_IMAGE_LINK = "image_link";
	public static final String KEY_MESSAGES_USERNAME = "username";
	public static final String KEY_MESSAGES_IMAGE_URI = "image_uri";
	public static final String KEY_MESSAGES_IMAGE_THUMBS_URI = "image_thumbs_uri";
	public static final String KEY_MESSAGES_ADV_TEXT = "adv_text";
	public static final String KEY_MESSAGES_ADV_TEXT_POSITION = "adv_text_position";
	public static final String KEY_MESSAGES_IS_NEW_VERSION_AVAILABLE = "is_new_version_available";
	/**
	 * Added in version 8 with DEFAULT 0, so messages stored before that upgrade hold 0.
	 * messageIsAlreadyStored matches on it together with phone and text.
	 */
	public static final String KEY_MESSAGES_SERVER_TIMESTAMP="server_timestamp";

	/*
	 * conversations columns
	 */
	public static final String KEY_CONVERSATIONS_ITEMS_ID = "_id";
	public static final String KEY_CONVERSATIONS_PHONE_NUMBER = "phone_number";
	public static final String KEY_CONVERSATIONS_LAST_MESSAGE_DATE = "last_message_date";
	public static final String KEY_CONVERSATIONS_LAST_MESSAGE_TEXT = "last_message_text";
	public static final String KEY_CONVERSATIONS_LAST_MESSAGE_USERNAME = "last_message_username";
	public static final String KEY_CONVERSATIONS_LAST_MESSAGE_PERS_SENDER = "last_message_pers_sender";
	/**
	 * Per-conversation number of unread messages. getNumberOfMessageToRead sums it, and the other
	 * unread queries select rows where it is above 0.
	 */
	public static final String KEY_CONVERSATIONS_MESSAGE_STILL_TO_READ = "messaget_still_to_read";
	/**
	 * deleteDraftFor deletes a conversation row only when this flag is 1, and it resets the flag
	 * to 0 when it rebuilds the summary.
	 */
	public static final String KEY_CONVERSATIONS_HAS_DRAFT = "has_draft";
	public static final String KEY_CONVERSATIONS_OPEN_IN_NEW_MESSAGE = "open_in_new_message";
	public static final String KEY_CONVERSATIONS_MULTIPLE_RECIPIENT = "multiple_recipient";
	/**
	 * A projection expression, not a stored column. COUNT of a column counts only non-null values,
	 * so through the LEFT JOIN a conversation with no messages gets 0 rather than 1. The
	 * per-conversation value depends on the GROUP BY the caller passes.
	 */
	public static final String KEY_CONVERSATIONS_MESSAGES_COUNT = "COUNT(" + KEY_MESSAGES_PHONE_NUMBER + ")";
	public static final String KEY_CONVERSATIONS_DRAFT_ACCOUNT_ID = "draft_account_id";
	/**
	 * Defaults to 1 both here and in the version 3 ALTER, so existing and new conversations start
	 * with the flag set.
	 */
	public static final String KEY_CONVERSATIONS_CAN_REPLY = "can_reply";

	/*
	 * counters messages table columns
	 */
	public static final String KEY_COUNTERS_MESSAGES_ITEM_ID = "_id";
	/**
	 * The recipient plus account_id pair is what insertOrUpdateMessageCounter treats as the
	 * identity of a counter. The table itself has no unique constraint on the pair.
	 */
	public static final String KEY_COUNTERS_MESSAGES_RECIPIENT = "recipient";
	public static final String KEY_COUNTERS_MESSAGES_LAST_UPDATE_DATE = "date";
	public static final String KEY_COUNTERS_MESSAGES_ACCOUNT_ID = "account_id";
	/**
	 * Incremented in SQL by insertOrUpdateMessageCounter, and used as the descending sort key in
	 * getCountersForRecipient.
	 */
	public static final String KEY_COUNTERS_MESSAGES_COUNT = "count";

	/*
	 * Special services column
	 */
	public static final String KEY_SPECIAL_SERVICE_ID = "_id";
	public static final String KEY_SPECIAL_SERVICE_NAME = "name";
	/**
	 * Unique in the table, so one number maps to one special service. getSpecialServiceType
	 * therefore sees 0 or 1 rows.
	 */
	public static final String KEY_SPECIAL_SERVICE_NUMBER = "number";
	public static final String KEY_SPECIAL_SERVICE_TYPE = "type";
	public static final String KEY_SPECIAL_SERVICE_SAVED_IN_AB = "savedInAb";

	/*
	 * status update column
	 */
	public static final String KEY_STATUS_UPDATE_SERVICE_DB_ID = "_id";
	public static final String KEY_STATUS_UPDATE_SERVICE_ID = "service_id";
	/**
	 * getAllStatusUpdateServices and getAllStatusUpdateUserSelectedServices sort ascending by this
	 * column.
	 */
	public static final String KEY_STATUS_UPDATE_SERVICE_POSITION = "position";
	public static final String KEY_STATUS_UPDATE_SERVICE_NAME = "service_name";
	public static final String KEY_STATUS_UPDATE_SERVICE_TEXT_MAX_LENGHT = "text_max_lenght";
	public static final String KEY_STATUS_UPDATE_SERVICE_DESCRIPTION = "description";
	public static final String KEY_STATUS_UPDATE_SERVICE_IMG_MAX_SIZE = "img_max_size";
	public static final String KEY_STATUS_UPDATE_SERVICE_SHOW_EVEN_NOT_CONF = "show_even_not_configured";
	public static final String KEY_STATUS_UPDATE_SERVICE_CREDIENTIALS_REQUIRED = "credentials_required";
	public static final String KEY_STATUS_UPDATE_SERVICE_IMG_LINK_LENGHT = "img_link_lenght";
	public static final String KEY_STATUS_UPDATE_SERVICE_USERNAME = "username";
	public static final String KEY_STATUS_UPDATE_SERVICE_PASSWORD = "password";
	/**
	 * Only rows holding exactly 1 are returned by getAllStatusUpdateUserSelectedServices.
	 */
	public static final String KEY_STATUS_UPDATE_SERVICE_USER_SELECTED = "user_selected";

	/*
	 * viral pop table columns
	 */
	public static final String KEY_VIRAL_POPUP_DB_ID = "_id";
	/**
	 * Lookup key for getViralPopupByType. openAndInitializeDefaultValues seeds the types 1 to 7
	 * when the table is empty.
	 */
	public static final String KEY_VIRAL_POPUP_TYPE = "type";
	public static final String KEY_VIRAL_POPUP_TEXT = "text";

	/*
	 * verified number table columns
	 */
	public static final String KEY_VERIFIED_NUMBER_DB_ID = "_id";
	public static final String KEY_VERIFIED_NUMBER_VALID_FOR_RALBEZO = "is_valid_for_ralbezo";
	/**
	 * Declared LONG. setDefaultSenderForSms* compares it with a long pasted into the clause, and
	 * the getAll* readers return it as text.
	 */
	public static final String KEY_VERIFIED_NUMBER_NUMBER = "number";
	/**
	 * getDefaultNumberForSmsClassic and getDefaultNumberForSmsRalbezo select by this flag and its
	 * Ralbezo twin holding 1.
	 */
	public static final String KEY_VERIFIED_NUMBER_DEFAULT_FOR_SMS_CLASSIC = "default_sms_classic";
	public static final String KEY_VERIFIED_NUMBER_DEFAULT_FOR_SMS_RALBEZO = "default_sms_ralbezo";

	/*
	 * message template table columns
	 */
	public static final String KEY_MESSAGE_TEMPLATE_ID = "_id";
	public static final String KEY_MESSAGE_TEMPLATE_TEXT = "text";
	/**
	 * NOT NULL DEFAULT 0. getAllMessageTemplates returns templates with the highest count first.
	 */
	public static final String KEY_MESSAGE_TEMPLATE_COUNT = "count";

	/*
	 * Table creation SQL statements
	 */
	private static final String CREATE_MESSAGES_TABLE = "CREATE TABLE " + TABLE_MESSAGES + " (" + KEY_MESSAGES_ID
			+ " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , " + KEY_MESSAGES_TEXT + " TEXT NOT NULL , "
			+ KEY_MESSAGES_DATE_TEXT + " DATETIME, " + KEY_MESSAGES_ACCOUNT_ID + " INTEGER, " + KEY_MESSAGES_TYPE_ID
			+ " INTEGER NOT NULL  DEFAULT 1, " + KEY_MESSAGES_READ + " INTEGER DEFAULT 0, "
			+ KEY_MESSAGES_PHONE_NUMBER + " LONG," + KEY_MESSAGES_USERNAME + " TEXT," + KEY_MESSAGES_PERS_SENDER
			+ " TEXT," + KEY_MESSAGES_IMAGE_URI + " TEXT," + KEY_MESSAGES_IMAGE_THUMBS_URI + " TEXT,"
			+ KEY_MESSAGES_IMAGE_LINK + " TEXT," + KEY_MESSAGES_ADV_TEXT + " TEXT,"
			+ KEY_MESSAGES_IS_NEW_VERSION_AVAILABLE + " INTEGER DEFAULT 0, " + KEY_MESSAGES_ADV_TEXT_POSITION
			+ " INTEGER DEFAULT 0, "
			+KEY_MESSAGES_SERVER_TIMESTAMP+" LONG DEFAULT 0)";


	/**
	 * Includes can_reply, which version 3 adds by ALTER, so fresh and upgraded tables match.
	 */
	private static final String CREATE_CONVERSATIONS_ITEMS_TABLE = "CREATE TABLE " + TABLE_CONVERSATIONS_ITEM + " ("
			+ KEY_CONVERSATIONS_ITEMS_ID + " INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, "
			+ KEY_CONVERSATIONS_PHONE_NUMBER + " INTEGER, " + KEY_CONVERSATIONS_LAST_MESSAGE_DATE + " DATETIME, "
			+ KEY_CONVERSATIONS_LAST_MESSAGE_TEXT + " TEXT, " + KEY_CONVERSATIONS_LAST_MESSAGE_USERNAME + " TEXT, "
			+ KEY_CONVERSATIONS_LAST_MESSAGE_PERS_SENDER + " TEXT, " + KEY_CONVERSATIONS_HAS_DRAFT
			+ " INTEGER DEFAULT 0, " + KEY_CONVERSATIONS_OPEN_IN_NEW_MESSAGE + " INTEGER DEFAULT 0, "
			+ KEY_CONVERSATIONS_MULTIPLE_RECIPIENT + " TEXT, " + KEY_CONVERSATIONS_MESSAGE_STILL_TO_READ
			+ " INTEGER DEFAULT 0, " + KEY_CONVERSATIONS_DRAFT_ACCOUNT_ID + " INTEGER DEFAULT 0, "
			+ KEY_CONVERSATIONS_CAN_REPLY + " INTEGER DEFAULT 1);";

	/**
	 * phone is unique. A second insert with the same phone makes insert return -1, and
	 * insertRalbezoContact then throws, which is why saveRalbezoContactsRoutine looks the number up
	 * before choosing insert or update.
	 */
	private static final String CREATE_SK_CONTACTS_TABLE = "create table " + TABLE_RALBEZO_CONTACTS + " ("
			+ KEY_SK_CONTACTS_DB_ID + " integer primary key autoincrement, " + KEY_SK_CONTACTS_PHONE
			+ " TEXT unique, " + KEY_SK_CONTACTS_CARRIER_ID + " INTEGER, " + KEY_SK_CONTACTS_IS_RALBEZO + " INTEGER, "
			+ KEY_SK_CONTACTS_ANALYZED + " INTEGER, " + KEY_SK_CONTACTS_NAME + " TEXT);";

	/**
	 * Number is unique, so updateSpecialServicesNumbers throws when its input holds the same
	 * number twice.
	 */
	private static final String CREATE_SK_SPECIAL_SERVICES_TABLE = "create table " + TABLE_SPECIAL_SERVICES + " ("
			+ KEY_SPECIAL_SERVICE_ID + " integer primary key autoincrement, " + KEY_SPECIAL_SERVICE_NAME + " TEXT, "
			+ KEY_SPECIAL_SERVICE_NUMBER + " TEXT unique, " + KEY_SPECIAL_SERVICE_TYPE + " INTEGER, "
			+ KEY_SPECIAL_SERVICE_SAVED_IN_AB + " INTEGER );";

	/**
	 * No unique key on recipient and account_id. The one-row-per-pair rule rests entirely on the
	 * check in insertOrUpdateMessageCounter.
	 */
	private static final String CREATE_COUNTERS_MESSAGES_TABLE = "create table " + TABLE_COUNTERS_MESSAGES + " ("
			+ KEY_COUNTERS_MESSAGES_ITEM_ID + " integer primary key autoincrement, "
			+ KEY_COUNTERS_MESSAGES_RECIPIENT + " TEXT, " + KEY_COUNTERS_MESSAGES_ACCOUNT_ID + " INTEGER, "
			+ KEY_COUNTERS_MESSAGES_LAST_UPDATE_DATE + " DATETIME, " + KEY_COUNTERS_MESSAGES_COUNT + " INTEGER );";

	private static final String CREATE_STATUS_UPDATE_SERVICE_TABLE = "create table " + TABLE_STATUS_UPDATE_SERVICE
			+ " (" + KEY_STATUS_UPDATE_SERVICE_DB_ID + " integer primary key autoincrement, "
			+ KEY_STATUS_UPDATE_SERVICE_ID + " INTEGER, " + KEY_STATUS_UPDATE_SERVICE_POSITION + " INTEGER, "
			+ KEY_STATUS_UPDATE_SERVICE_NAME + " VARCHAR, " + KEY_STATUS_UPDATE_SERVICE_USERNAME + " VARCHAR, "
			+ KEY_STATUS_UPDATE_SERVICE_PASSWORD + " VARCHAR, " + KEY_STATUS_UPDATE_SERVICE_TEXT_MAX_LENGHT
			+ " INTEGER, " + KEY_STATUS_UPDATE_SERVICE_DESCRIPTION + " TEXT, "
			+ KEY_STATUS_UPDATE_SERVICE_IMG_MAX_SIZE + " INTEGER, "
			+ KEY_STATUS_UPDATE_SERVICE_SHOW_EVEN_NOT_CONF + " INTEGER, "
			+ KEY_STATUS_UPDATE_SERVICE_CREDIENTIALS_REQUIRED + " INTEGER, " + KEY_STATUS_UPDATE_SERVICE_USER_SELECTED
			+ " INTEGER, " + KEY_STATUS_UPDATE_SERVICE_IMG_LINK_LENGHT + " INTEGER" + ");";
	
	/**
	 * Each ALTER statement adds one column for a single upgrade step. SQLite's ADD COLUMN fails if
	 * the column already exists, and the upgrade methods catch that as an SQLException and report
	 * the step as failed.
	 */
	private static final String ADD_MESSAGES_IMAGE_URI_COLUMN = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGES_IMAGE_URI + " TEXT;";
	
	private static final String ADD_MESSAGES_IMAGE_THUMBS_URI_COLUMN = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGES_IMAGE_THUMBS_URI + " TEXT;";

	private static final String ADD_MESSAGES_ADV_TEXT = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGES_ADV_TEXT + " TEXT;";

	private static final String ADD_MESSAGES_ADV_TEXT_POSITION = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGES_ADV_TEXT_POSITION + " INTEGER DEFAULT 0;";

	/**
	 * DEFAULT 0 fills the new column in every existing message row during the version 8 upgrade.
	 */
	private static final String ADD_MESSAGES_SERVER_TIMESTAMP = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGES_SERVER_TIMESTAMP + " LONG DEFAULT 0;";

	private static final String ADD_MESSAGES_IS_NEW_VERSION_AVAILABLE = "ALTER TABLE " + TABLE_MESSAGES + " ADD COLUMN "
			+ KEY_MESSAGES_IS_NEW_VERSION_AVAILABLE + " INTEGER DEFAULT 0;";
	
	/**
	 * DEFAULT 1 gives every conversation that already exists the can_reply flag when upgrading to
	 * version 3.
	 */
	private static final String ADD_CONVERSATION_CAN_REPLY_COLUMNS = "ALTER TABLE " + TABLE_CONVERSATIONS_ITEM
			+ " ADD COLUMN " + KEY_CONVERSATIONS_CAN_REPLY + " INTEGER DEFAULT 1;";

	private static final String CREATE_VIRUAL_POPUP_TABLE = "create table " + TABLE_VIRAL_POPUP + " ("
			+ KEY_VIRAL_POPUP_DB_ID + " integer primary key autoincrement, " + KEY_VIRAL_POPUP_TYPE + " INTEGER, "
			+ KEY_VIRAL_POPUP_TEXT + " TEXT);";

	private static final String CREATE_VERIFIED_NUMBERS_TABLE = "create table " + TABLE_VERIFIED_NUMBER + " ("
			+ KEY_VERIFIED_NUMBER_DB_ID + " integer primary key autoincrement, "
			+ KEY_VERIFIED_NUMBER_VALID_FOR_RALBEZO + " INTEGER, " + KEY_VERIFIED_NUMBER_DEFAULT_FOR_SMS_CLASSIC
			+ " INTEGER, " + KEY_VERIFIED_NUMBER_DEFAULT_FOR_SMS_RALBEZO + " INTEGER, " + KEY_VERIFIED_NUMBER_NUMBER
			+ " LONG);";

	private static final String CREATE_SERVICES_TABLE = "create table " + TABLE_SERVICES + " (" + KEY_SERVICE_DB_ID
			+ " integer primary key autoincrement, " + KEY_SERVICE_ID + " INTEGER, " + KEY_SERVICE_SEQUENCE_ID
			+ " INTEGER, " + KEY_SERVICE_NAME + " VARCHAR, " + KEY_SERVICE_ONLY_ITALIAN + " INTEGER, "
			+ KEY_SERVICE_CAPTCHA_LENGTH + " INTEGER, " + KEY_SERVICE_SIGN_IN_MESSAGE + " INTEGER, "
			+ KEY_SERVICE_DESCRIPTION + " TEXT, " + KEY_SERVICE_FIRST_SEGMENT_LENGTH + " INTEGER, "
			+ KEY_SERVICE_FURTHER_SEGMENT_LENGTH + " INTEGER, " + KEY_SERVICE_CAPTCHA_CASE_SENSITIVE + " INTEGER, "
			+ KEY_SERVICE_MAX_TEXT_LENGTH + " INTEGER DEFAULT 160, " + KEY_SERVICE_NUMERIC_USERNAME + " INTEGER, "
			+ KEY_SERVICE_TYPE + " INTEGER, " + KEY_SERVICE_MAX_IMAGE_SIZE + " INTEGER, "
			+ KEY_SERVICE_ALWAYS_IN_LIST + " INTEGER, " + KEY_SERVICE_COST_FOR_SMS + " INTEGER, "
			+ KEY_SERVICE_CREDENTIALS_REQ + " INTEGER, " + KEY_SERVICE_CAN_SEND_IMAGE + " INTEGER, "
			+ KEY_SERVICE_IMAGE_LINK_LENGTH + " INTEGER);";

	private static final String CREATE_ACCOUNT_TABLE = "create table " + TABLE_ACCOUNTS + " (" + KEY_ACCOUNT_DB_ID
			+ " integer primary key autoincrement, " + KEY_ACCOUNT_SEQUENCE_ID + " INTEGER, "
			+ KEY_ACCOUNT_FK_SERVICE_ID + " INTEGER, " + KEY_ACCOUNT_NAME + " VARCHAR, " + KEY_ACCOUNT_USERNAME
			+ " VARCHAR, " + KEY_ACCOUNT_PASSWORD + " VARCHAR, " + KEY_ACCOUNT_SIGN + " VARCHAR, "
			+ KEY_ACCOUNT_SESSION_ID + " VARCHAR, " + KEY_ACCOUNT_DELETE_SENT + " INTEGER, "
			+ KEY_ACCOUNT_SMS_TOTAL_SENT + " INTEGER, " + KEY_ACCOUNT_SMS_SENT + " INTEGER, "
			+ KEY_ACCOUNT_SMS_SENT_DATE + " DATETIME, " + KEY_ACCOUNT_FROM_NUMBER + " TEXT, " + KEY_ACCOUNT_AV_SMS
			+ " INTEGER, " + KEY_ACCOUNT_RENEW_INTERVAL + " INTEGER, " + KEY_ACCOUNT_EXPIRY_DATE + " DATETIME, "
			+ KEY_ACCOUNT_START_DATE + " DATETIME, " + KEY_ACCOUNT_TO_OPERATOR + " INTEGER, " + KEY_ACCOUNT_LEFT_AV_SMS
			+ " INTEGER, " + KEY_ACCOUNT_LEFT_AV_SMS_RENEW_INTERVAL + " INTEGER, "
			+ KEY_ACCOUNT_LEFT_AV_SMS_EXPIRY_DATE + " DATETIME, " + KEY_ACCOUNT_LEFT_AV_SMS_START_DATE + " DATETIME, "
			+ KEY_ACCOUNT_LEFT_AV_SMS_TO_OPERATOR + " INTEGER, " + KEY_ACCOUNT_LEFT_AV_LAST_RENEW_DATE + " DATETIME, "
			+ KEY_ACCOUNT_TYPE_OF_SERVICE + " INTEGER, " + KEY_ACCOUNT_CHOSEN_FOR_STATUS_UPDATE + " INTEGER, "
			+ KEY_ACCOUNT_IS_ACTIVE + " INTEGER, " + KEY_ACCOUNT_CREDENTIALS_REQ + " INTEGER" + ");";

	/**
	 * count is NOT NULL with DEFAULT 0, so an insert that leaves it out stores 0 instead of
	 * failing. insertMessageTemplate names count as its null column hack.
	 */
	private static final String CREATE_MESSAGE_TEMPLATE_TABLE = "create table " + TABLE_MESSAGE_TEMPLATE + " ("
			+ KEY_MESSAGE_TEMPLATE_ID + " integer primary key autoincrement, " + KEY_MESSAGE_TEMPLATE_COUNT
			+ " INTEGER NOT NULL  DEFAULT 0, " + KEY_MESSAGE_TEMPLATE_TEXT + " TEXT);";

	/**
	 * The three phone indexes are created only in onCreate, after the tables they index. They
	 * serve the phone filters and the join in the conversation queries.
	 */
	private static final String CREATE_CONVERSATIONS_TABLE_PHONE_INDEX = "CREATE INDEX PHONE_CONVERSATIONS ON "
			+ TABLE_CONVERSATIONS_ITEM + " (" + KEY_CONVERSATIONS_PHONE_NUMBER + ");";

	private static final String CREATE_MESSAGES_TABLE_PHONE_INDEX = "CREATE INDEX PHONE_MESSAGES ON " + TABLE_MESSAGES
			+ " (" + KEY_MESSAGES_PHONE_NUMBER + ");";

	private static final String CREATE_SK_CONTACTS_TABLE_PHONE_INDEX = "CREATE INDEX PHONE ON " + TABLE_RALBEZO_CONTACTS
			+ " (" + KEY_SK_CONTACTS_PHONE + ");";

	/**
	 * Passed as the table argument of query(). Only the column names appear in the ON clause, and
	 * they differ between the two tables, so they need no table prefix.
	 */
	public static final String CONVERSATION_MESSAGES_JOIN = TABLE_CONVERSATIONS_ITEM + " LEFT JOIN " + TABLE_MESSAGES
			+ " ON " + KEY_CONVERSATIONS_PHONE_NUMBER + " = " + KEY_MESSAGES_PHONE_NUMBER;

	/**
	 * Projection arrays used by the queries below. A column left out of an array is absent from
	 * the cursor that the matching initializeBy method receives.
	 */
	public static final String[] KEY_VERIFIED_NUMBER_COLUMNS = { KEY_VERIFIED_NUMBER_DB_ID,
			KEY_VERIFIED_NUMBER_VALID_FOR_RALBEZO, KEY_VERIFIED_NUMBER_NUMBER,
			KEY_VERIFIED_NUMBER_DEFAULT_FOR_SMS_CLASSIC, KEY_VERIFIED_NUMBER_DEFAULT_FOR_SMS_RALBEZO };

	public static final String[] KEY_VIRAL_POPUP_COLUMNS = { KEY_VIRAL_POPUP_DB_ID, KEY_VIRAL_POPUP_TYPE,
			KEY_VIRAL_POPUP_TEXT };

	public static final String[] KEY_STATUS_UPDATE_SERVICE_COLUMNS = { KEY_STATUS_UPDATE_SERVICE_DB_ID,
			KEY_STATUS_UPDATE_SERVICE_ID, KEY_STATUS_UPDATE_SERVICE_POSITION, KEY_STATUS_UPDATE_SERVICE_NAME,
			KEY_STATUS_UPDATE_SERVICE_TEXT_MAX_LENGHT, KEY_STATUS_UPDATE_SERVICE_DESCRIPTION,
			KEY_STATUS_UPDATE_SERVICE_IMG_MAX_SIZE, KEY_STATUS_UPDATE_SERVICE_SHOW_EVEN_NOT_CONF,
			KEY_STATUS_UPDATE_SERVICE_CREDIENTIALS_REQUIRED, KEY_STATUS_UPDATE_SERVICE_IMG_LINK_LENGHT,
			KEY_STATUS_UPDATE_SERVICE_USERNAME, KEY_STATUS_UPDATE_SERVICE_PASSWORD, KEY_STATUS_UPDATE_SERVICE_USER_SELECTED };

	public static final String[] KEY_SPECIAL_SERVICE_COLUMNS = { KEY_SPECIAL_SERVICE_ID, KEY_SPECIAL_SERVICE_NAME,
			KEY_SPECIAL_SERVICE_NUMBER, KEY_SPECIAL_SERVICE_TYPE, KEY_SPECIAL_SERVICE_SAVED_IN_AB };

	public static final String[] KEY_SERVICE_COLUMNS = { KEY_SERVICE_DB_ID, KEY_SERVICE_ID, KEY_SERVICE_SEQUENCE_ID,
			KEY_SERVICE_NAME, KEY_SERVICE_ONLY_ITALIAN, KEY_SERVICE_CAPTCHA_LENGTH, KEY_SERVICE_SIGN_IN_MESSAGE,
			KEY_SERVICE_DESCRIPTION, KEY_SERVICE_FIRST_SEGMENT_LENGTH, KEY_SERVICE_FURTHER_SEGMENT_LENGTH,
			KEY_SERVICE_CAPTCHA_CASE_SENSITIVE, KEY_SERVICE_MAX_TEXT_LENGTH, KEY_SERVICE_NUMERIC_USERNAME,
			KEY_SERVICE_TYPE, KEY_SERVICE_MAX_IMAGE_SIZE, KEY_SERVICE_ALWAYS_IN_LIST, KEY_SERVICE_COST_FOR_SMS,
			KEY_SERVICE_CREDENTIALS_REQ, KEY_SERVICE_CAN_SEND_IMAGE, KEY_SERVICE_IMAGE_LINK_LENGTH };

	public static final String[] KEY_ACCOUNT_COLUMNS = { KEY_ACCOUNT_DB_ID, KEY_ACCOUNT_SEQUENCE_ID,
			KEY_ACCOUNT_FK_SERVICE_ID, KEY_ACCOUNT_NAME, KEY_ACCOUNT_USERNAME, KEY_ACCOUNT_PASSWORD, KEY_ACCOUNT_SIGN,
			KEY_ACCOUNT_SESSION_ID, KEY_ACCOUNT_DELETE_SENT, KEY_ACCOUNT_SMS_TOTAL_SENT, KEY_ACCOUNT_SMS_SENT,
			KEY_ACCOUNT_SMS_SENT_DATE, KEY_ACCOUNT_FROM_NUMBER, KEY_ACCOUNT_AV_SMS, KEY_ACCOUNT_RENEW_INTERVAL,
			KEY_ACCOUNT_EXPIRY_DATE, KEY_ACCOUNT_START_DATE, KEY_ACCOUNT_TO_OPERATOR, KEY_ACCOUNT_LEFT_AV_SMS,
			KEY_ACCOUNT_LEFT_AV_SMS_RENEW_INTERVAL, KEY_ACCOUNT_LEFT_AV_SMS_EXPIRY_DATE,
			KEY_ACCOUNT_LEFT_AV_SMS_START_DATE, KEY_ACCOUNT_LEFT_AV_SMS_TO_OPERATOR, KEY_ACCOUNT_LEFT_AV_LAST_RENEW_DATE,
			KEY_ACCOUNT_TYPE_OF_SERVICE, KEY_ACCOUNT_CHOSEN_FOR_STATUS_UPDATE, KEY_ACCOUNT_IS_ACTIVE,
			KEY_ACCOUNT_CREDENTIALS_REQ };

	public static final String[] KEY_SK_CONTACTS_COLUMNS = { KEY_SK_CONTACTS_DB_ID, KEY_SK_CONTACTS_PHONE,
			KEY_SK_CONTACTS_CARRIER_ID, KEY_SK_CONTACTS_IS_RALBEZO, KEY_SK_CONTACTS_ANALYZED, KEY_SK_CONTACTS_NAME };

	public static final String[] KEY_MESSAGES_COLUMNS = { KEY_MESSAGES_ID, KEY_MESSAGES_TEXT, KEY_MESSAGES_DATE_TEXT,
			KEY_MESSAGES_ACCOUNT_ID, KEY_MESSAGES_TYPE_ID, KEY_MESSAGES_READ, KEY_MESSAGES_PHONE_NUMBER,
			KEY_MESSAGES_USERNAME, KEY_MESSAGES_PERS_SENDER, KEY_MESSAGES_IMAGE_LINK, KEY_MESSAGES_IMAGE_URI,
			KEY_MESSAGES_IMAGE_THUMBS_URI, KEY_MESSAGES_ADV_TEXT, KEY_MESSAGES_ADV_TEXT_POSITION,
			KEY_MESSAGES_IS_NEW_VERSION_AVAILABLE,KEY_MESSAGES_SERVER_TIMESTAMP };

	public static final String[] KEY_CONVERSATIONS_COLUMNS = { KEY_CONVERSATIONS_ITEMS_ID, KEY_CONVERSATIONS_PHONE_NUMBER,
			KEY_CONVERSATIONS_LAST_MESSAGE_DATE, KEY_CONVERSATIONS_LAST_MESSAGE_TEXT,
			KEY_CONVERSATIONS_LAST_MESSAGE_USERNAME, KEY_CONVERSATIONS_LAST_MESSAGE_PERS_SENDER,
			KEY_CONVERSATIONS_MESSAGE_STILL_TO_READ, KEY_CONVERSATIONS_HAS_DRAFT,
			KEY_CONVERSATIONS_MULTIPLE_RECIPIENT, KEY_CONVERSATIONS_OPEN_IN_NEW_MESSAGE, };

	public static final String[] KEY_MESSAGE_TEMPLATE_COLUMNS = { KEY_MESSAGE_TEMPLATE_ID, KEY_MESSAGE_TEMPLATE_COUNT,
			KEY_MESSAGE_TEMPLATE_TEXT };

	public static final String[] KEY_COUNTERS_MESSAGES_COLUMNS = { KEY_COUNTERS_MESSAGES_ITEM_ID,
			KEY_COUNTERS_MESSAGES_RECIPIENT, KEY_COUNTERS_MESSAGES_LAST_UPDATE_DATE, KEY_COUNTERS_MESSAGES_ACCOUNT_ID,
			KEY_COUNTERS_MESSAGES_COUNT };

	/**
	 * Both tables have an _id column, so the first entry is written as conversations_items._id and
	 * the last as messages._id. Leaving either unqualified would make the column name ambiguous in
	 * the join.
	 */
	public static final String[] CONVERSATION_MESSAGES_JOIN_COLUMNS = { TABLE_CONVERSATIONS_ITEM + "."
			+ KEY_CONVERSATIONS_ITEMS_ID, KEY_CONVERSATIONS_PHONE_NUMBER, KEY_CONVERSATIONS_LAST_MESSAGE_DATE,
			KEY_CONVERSATIONS_LAST_MESSAGE_TEXT, KEY_CONVERSATIONS_LAST_MESSAGE_USERNAME,
			KEY_CONVERSATIONS_LAST_MESSAGE_PERS_SENDER, KEY_CONVERSATIONS_MESSAGE_STILL_TO_READ,
			KEY_CONVERSATIONS_HAS_DRAFT, KEY_CONVERSATIONS_MULTIPLE_RECIPIENT, KEY_CONVERSATIONS_OPEN_IN_NEW_MESSAGE,
			KEY_CONVERSATIONS_MESSAGES_COUNT, KEY_CONVERSATIONS_DRAFT_ACCOUNT_ID, KEY_CONVERSATIONS_CAN_REPLY,
			TABLE_MESSAGES + "." + KEY_MESSAGES_ID };

	/**
	 * The singleton instance, set by the first call to getDBAdapter and never cleared.
	 */
	private static DBAdapter m_dbAdapter = null;
	/**
	 * Null until open or openAndInitializeDefaultValues runs. Only getAccountFor,
	 * getRalbezoContacts and the three status-update readers open it lazily; every other method
	 * uses it as it is.
	 */
	private SQLiteDatabase m_db;
	private RalbezoDBHelper m_dbHelper;

	/**
	 * Only builds the helper. No database file is opened or created until getWritableDatabase runs
	 * inside open.
	 */
	private DBAdapter(Context context) {
		m_context = context;
		m_dbHelper = new RalbezoDBHelper(m_context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns the shared instance and creates it on the first call. The context from that first
	 * call is the one kept; contexts passed on later calls are ignored.
	 */
	public static DBAdapter getDBAdapter(Context context) {
		if (m_dbAdapter == null) {
			m_dbAdapter = new DBAdapter(context);
		}
		return m_dbAdapter;
	}

	/**
	 * getWritableDatabase runs the helper's onCreate on a new file, or onUpgrade when the stored
	 * version is lower than DATABASE_VERSION, before returning the handle.
	 */
	public void open() {
		m_db = m_dbHelper.getWritableDatabase();
	}

	/**
	 * Opens the database, then seeds default rows. The services and accounts are added only when
	 * the services table holds no ids, and the viral popups only when the popup table holds no
	 * types, so calling this again does not duplicate rows.
	 */
	public void openAndInitializeDefaultValues() {
		m_db = m_dbHelper.getWritableDatabase();

		// getAllServiceIds returns an empty array rather than null, so the length test is what
		// decides whether seeding runs.
		int[] serviceIds = getAllServiceIds();
		if (serviceIds == null || serviceIds.length == 0) {
			try {
				// first sms offers.
				Service ralbezoInPremium = new Service(3, 2, RalbezoContextFactory
						.getContext().getString(R.string.ralbezo_out_premium_name), true, 160, (byte) 05, true, "", 00,
						00, false, false);
				// Ten services are inserted in sequence. If any insertService throws, the services
				// after it are skipped, but the account block below still runs.
				insertService(ralbezoInPremium);
				Service ralbezoInClassic = new Service(2, 3, RalbezoContextFactory
						.getContext().getString(R.string.ralbezo_out_basic_name), true, 160, (byte) 05, true, "", 00, 00,
						false, false);
				insertService(ralbezoInClassic);
				Service ralbezoOut = new Service(4, 1, RalbezoContextFactory.getContext()
						.getString(R.string.ralbezo_in_name), true, 160, (byte) 05, true, "", 00, 00, false, false);
				insertService(ralbezoOut);
				Service sms_sim = new Service(1, 100000, RalbezoContextFactory.getContext()
						.getString(R.string.ralbezo_sim), false, 800, (byte) 05, true, RalbezoContextFactory
						.getContext().getString(R.string.ralbezo_sim_description), 160, 145, false, false);
				insertService(sms_sim);
				Service sms_alice = new Service(10, 4, "SMS alice", true, 150, (byte) 05,
						true, "", 00, 00, false, false);
				insertService(sms_alice);
				Service sms_tim = new Service(12, 5, "SMS tim", true, 138, (byte) 05, true, "",
						00, 00, false, false);
				insertService(sms_tim);
				Service sms_voda = new Service(11, 6, "SMS voda", true, 360, (byte) 05, true,
						"", 154, 154, false, false);
				insertService(sms_voda);
				Service sms_voda_mail = new Service(14, 7, "SMS voda mail", true, 132,
						(byte) 10, false, "", 00, 00, false, false);
				insertService(sms_voda_mail);
				Service sms_mms_voda = new Service(15, 8, "SMS mms voda", true, 8000,
						(byte) 10, false, "", 00, 00, false, false);
				insertService(sms_mms_voda);
				Service sms_tin = new Service(13, 9, "SMS tin", false, 160, (byte) 10, true, "",
						00, 00, false, false);
				insertService(sms_tin);
			} catch (RalbezoException e1) {
				Log.e(LOG_TAG, e1.toString(), e1);
			}
			// there are no services into DB.
			try {
				// Each seeded account uses the same name string as one seeded service and the same
				// two leading numbers in swapped order. For example, this account pairs with the
				// service built from 3 and 2 above.
				Account ralbezoIn = new Account(0L, 2, 3,
						RalbezoContextFactory.getContext().getString(R.string.ralbezo_out_premium_name), "", "", "", false, "");
				insertAccount(ralbezoIn);
				Account ralbezoOutAndInClassic = new Account(0L, 3,
						2, RalbezoContextFactory.getContext().getString(
								R.string.ralbezo_out_basic_name), "", "", "", false, "");
				insertAccount(ralbezoOutAndInClassic);
				Account ralbezoAuth = new Account(0L, 1, 4,
						RalbezoContextFactory.getContext().getString(R.string.ralbezo_in_name), "", "", "", false, "");
				insertAccount(ralbezoAuth);
				Account account = new Account(0L, 100000, 1,
						RalbezoContextFactory.getContext().getString(R.string.ralbezo_sim), "", "", "", false, "");
				insertAccount(account);
			} catch (RalbezoException e) {
				Log.e(LOG_TAG, e.toString(), e);
			}
		}
		// Checked independently of the services, so popups are also seeded on a database whose
		// services already exist.
		int[] viralPopupsType = getAllViralPopupsType();
		if (viralPopupsType.length == 0) {
			try {
				// there are no viral popups
				insertViralPopup(new ViralPopup(1, m_context.getString(R.string.viral_popup_type_1)));
				insertViralPopup(new ViralPopup(2, m_context.getString(R.string.viral_popup_type_2)));
				insertViralPopup(new ViralPopup(3, m_context.getString(R.string.viral_popup_type_3)));
				insertViralPopup(new ViralPopup(4, m_context.getString(R.string.viral_popup_type_4)));
				insertViralPopup(new ViralPopup(5, m_context.getString(R.string.viral_popup_type_5)));
				insertViralPopup(new ViralPopup(6, m_context.getString(R.string.viral_popup_type_6)));
				insertViralPopup(new ViralPopup(7, m_context.getString(R.string.viral_popup_type_7)));
			} catch (Exception e) {
				Log.e(LOG_TAG, e.getMessage());
			}

		}
	}

	/**
	 * m_db keeps its reference after closing. getRalbezoContacts reopens when the handle is
	 * closed, while the other lazy openers check only for null.
	 */
	public void close() {
		if (m_db != null) {
			m_db.close();
		}
	}

	/**
	 * We do not check if the service is already been inserted...!
	 * 
	 * @param service
	 *            The service to store
	 * @throws RalbezoException
	 *             If the insert fails
	 */
	public void insertService(Service service) throws RalbezoException {
		// insert returns the new row id, or -1 on failure, which is turned into a
		// RalbezoException. The message is the accounts store error string, the same one that
		// insertAccount uses.
		long result = m_db.insert(TABLE_SERVICES, KEY_SERVICE_NAME, service.getContentValues());
		if (result == -1) {
			throw new RalbezoException((RalbezoContextFactory.getContext().getString(R.string.accounts_store_error)));
		}
	}

	public void deleteServiceWith(int service_id) {
		// Removes every row whose service_id matches, not a single row by _id. Accounts linked to
		// the service are left in place.
		m_db.delete(TABLE_SERVICES, KEY_SERVICE_ID + "=" + service_id, null);
	}

	public void updateService(Service service) {
		// service.id is matched against the service_id column, so the object must carry the
		// service id rather than the row id.
		m_db.update(TABLE_SERVICES, service.getContentValues(), KEY_SERVICE_ID + "=" + service.id, null);
	}

	/**
	 * Returns the first row for the service_id, or null when none matches.
	 */
	public Service getService(int service_id) {
		Cursor cursor = null;
		try {
			cursor = m_db.query(TABLE_SERVICES, KEY_SERVICE_COLUMNS, KEY_SERVICE_ID + "=" + service_id, null, null,
					null, null);
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			cursor.moveToFirst();
			Service retrieved = new Service();
			retrieved.initializeBy(cursor);
			return retrieved;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns service_id values in sequence_id order. The result is never null, and an empty table
	 * gives a zero-length array.
	 */
	public int[] getAllServiceIds() {
		Cursor cursor = null;
		try {
			cursor = m_db.query(TABLE_SERVICES, new String[] { KEY_SERVICE_ID }, null, null, null, null,
					KEY_SERVICE_SEQUENCE_ID);
			if (cursor == null || cursor.getCount() <= 0) {
				return new int[0];
			}
			cursor.moveToFirst();
			int[] result = new int[cursor.getCount()];

			int index = 0;
			do {
				result[index] = cursor.getInt(cursor.getColumnIndex(KEY_SERVICE_ID));
				index++;
			} while (cursor.moveToNext());
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns null, not an empty array, when no service matches.
	 */
	public Service[] getServices(int typeOfService, boolean excludeRalbezo) {
		Cursor cursor = null;
		try {
			String additionalFilterToExcludeRalbezo = "";
			if(excludeRalbezo){
				additionalFilterToExcludeRalbezo = " AND "+KEY_SERVICE_ID+">= 10";
			}
			// The parenthesised part is string concatenation. For typeOfService 2 with
			// excludeRalbezo set, the clause reads type=2 AND service_id>= 10.
			cursor = m_db.query(TABLE_SERVICES, KEY_SERVICE_COLUMNS, KEY_SERVICE_TYPE+"="+(typeOfService+additionalFilterToExcludeRalbezo), null, null,
					null, KEY_SERVICE_SEQUENCE_ID);
			if (cursor == null) {
				return null;
			}
			int serviceNumber = cursor.getCount();
			if (serviceNumber <= 0) {
				return null;
			}
			cursor.moveToFirst();
			Service[] result = new Service[serviceNumber];

			int index = 0;

			do {
				result[index] = new Service();
				result[index].initializeBy(cursor);
				index++;
			} while (cursor.moveToNext());
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * We do not check if the account is already been inserted...!
	 * 
	 * @param account
	 *            The account to store
	 */
	public long insertAccount(Account account) throws RalbezoException {
		// Returns the new _id. A failed insert throws a RalbezoException instead of returning -1.
		long result = m_db.insert(TABLE_ACCOUNTS, KEY_ACCOUNT_NAME, account.getContentValues());
		if (result == -1) {
			throw new RalbezoException((RalbezoContextFactory.getContext().getString(R.string.accounts_store_error)));
		}
		return result;
	}

	/**
	 * Deletes all accounts of one service in a single statement.
	 */
	public void deleteAccountsForFkServiceId(int fk_service_id) {
		m_db.delete(TABLE_ACCOUNTS, KEY_ACCOUNT_FK_SERVICE_ID + "=" + fk_service_id, null);
	}

	public void deleteAccountFor(long account_id) {
		m_db.delete(TABLE_ACCOUNTS, KEY_ACCOUNT_DB_ID + "=" + account_id, null);
	}

	public void updateAccount(Account account) {
		// Matches on the _id column, so account.id must hold the row id that insertAccount
		// returned.
		m_db.update(TABLE_ACCOUNTS, account.getContentValues(), KEY_ACCOUNT_DB_ID + "=" + account.id, null);
	}

	/**
	 * Looks up by row _id, not by service, and returns null when no row matches.
	 */
	public Account getAccount(int account_id) {
		Cursor cursor = null;
		try {
			cursor = m_db.query(TABLE_ACCOUNTS, KEY_ACCOUNT_COLUMNS, KEY_ACCOUNT_DB_ID + "=" + account_id, null, null,
					null, null);
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			cursor.moveToFirst();
			Account retrieved = new Account();
			retrieved.initializeBy(cursor);
			return retrieved;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns an empty array, never null, when the table has no rows.
	 */
	public SpecialServiceNumber[] getSpecialServiceNumbers() {
		Cursor cursor = null;
		try {
			cursor = m_db.query(TABLE_SPECIAL_SERVICES, KEY_SPECIAL_SERVICE_COLUMNS, null, null, null, null, null);
			if (cursor == null) {
				return new SpecialServiceNumber[0];
			}
			int numberOfNumbers = cursor.getCount();
			if (numberOfNumbers <= 0) {
				return new SpecialServiceNumber[0];
			}
			cursor.moveToFirst();
			SpecialServiceNumber[] numbers = new SpecialServiceNumber[numberOfNumbers];

			int index = 0;
			do {
				numbers[index] = new SpecialServiceNumber();
				numbers[index].initializeBy(cursor);
				index++;
			} while (cursor.moveToNext());
			return numbers;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns -1 unless exactly one row matches. Because number is unique, that means -1 only when
	 * the number is unknown. String.valueOf turns a null argument into the text null, so the bound
	 * argument is never null.
	 */
	public int getSpecialServiceType(String number) {
		Cursor cursor = null;
		try {
			cursor = m_db.query(TABLE_SPECIAL_SERVICES, new String[] { KEY_SPECIAL_SERVICE_TYPE },
					KEY_SPECIAL_SERVICE_NUMBER + "=?", new String[] { String.valueOf(number) }, null, null, null);
			if (cursor == null || cursor.getCount() != 1) {
				return -1;
			}
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns an empty array when nothing matches, unlike the three-argument overload, which
	 * returns null.
	 */
	public Account[] getAccounts(int fk_service_id) {
		Cursor cursor = null;
		try {
			cursor = m_db.query(TABLE_ACCOUNTS, KEY_ACCOUNT_COLUMNS, KEY_ACCOUNT_FK_SERVICE_ID + "=" + fk_service_id,
					null, null, null, null);
			if (cursor == null) {
				return new Account[0];
			}
			int numberOfAccount = cursor.getCount();
			if (numberOfAccount <= 0) {
				return new Account[0];
			}
			cursor.moveToFirst();
			Account[] result = new Account[numberOfAccount];

			int index = 0;
			do {
				result[index] = new Account();
				result[index].initializeBy(cursor);
				index++;
			} while (cursor.moveToNext());
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * This returns a single account for a fk_service_id (the first one found)
	 * 
	 * @param fk_service_id
	 *            The service id the account belongs to
	 * @return The account, or null if none is found or the database cannot be
	 *         opened
	 */
	public Account getAccountFor(int fk_service_id) {
		Cursor cursor = null;
		try {
			if (m_db == null) {
				try {
					open();
				} catch (Exception e) {
					return null;
				}
			}
			// The query has no ORDER BY, so when several accounts share the service, which one
			// comes first is left to SQLite.
			cursor = m_db.query(TABLE_ACCOUNTS, KEY_ACCOUNT_COLUMNS, KEY_ACCOUNT_FK_SERVICE_ID + "=" + fk_service_id,
					null, null, null, null);
			if (cursor == null) {
				return null;
			}
			if (!(cursor.getCount() > 0)) {
				return null;
			}
			cursor.moveToFirst();
			Account result = new Account();
			result.initializeBy(cursor);
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * With excludeRalbezoAccounts the clause reads, for example, "service_type=1 AND is_active=1
	 * AND fk_svc_id>= 10". Returns null, not an empty array, when nothing matches.
	 */
	public Account[] getAccounts(int typeOfService, boolean readAlsoNotActive, boolean excludeRalbezoAccounts) {
		Cursor cursor = null;
		try {
			String additionalFilterToExcludeRalbezo = "";
			if(excludeRalbezoAccounts){
				additionalFilterToExcludeRalbezo = " AND "+KEY_ACCOUNT_FK_SERVICE_ID+">= 10";
			}
			// activeInt reaches the clause only when readAlsoNotActive is false, so the filter it
			// adds is always is_active=1. Inactive accounts are included by dropping the filter,
			// not by matching 0.
			int activeInt;
			if (readAlsoNotActive) {
				activeInt = 0;
			} else {
				activeInt = 1;
			}
			cursor = m_db.query(TABLE_ACCOUNTS, KEY_ACCOUNT_COLUMNS, KEY_ACCOUNT_TYPE_OF_SERVICE + "="
					+ typeOfService + (readAlsoNotActive ? "" : " AND " + KEY_ACCOUNT_IS_ACTIVE + "=" + activeInt)+additionalFilterToExcludeRalbezo, null, null, null, null);
			if (cursor == null) {
				return null;
			}
			int size = cursor.getCount();
			if (size <= 0) {
				return null;
			}
			cursor.moveToFirst();
			Account[] result = new Account[size];

			int index = 0;
			do {
				result[index] = new Account();
				result[index].initializeBy(cursor);
				index++;
			} while (cursor.moveToNext());
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Return a list of conversations built from the conversations_items and
	 * messages tables
	 */
	public ArrayList<Conversation> getAllConversations() {
		Cursor cursor = null;
		try {
			// Grouping by message phone yields one row per conversation, carrying the COUNT of its
			// messages, with the newest last message first. Any exception is logged and turns into
			// an empty list, while the other conversation getters let exceptions propagate.
			cursor = m_db.query(CONVERSATION_MESSAGES_JOIN, CONVERSATION_MESSAGES_JOIN_COLUMNS, null, null,
					KEY_MESSAGES_PHONE_NUMBER, null, KEY_CONVERSATIONS_LAST_MESSAGE_DATE + " DESC");
			if (cursor == null || cursor.getCount() <= 0) {
				return new ArrayList<Conversation>(0);
			}
			cursor.moveToFirst();
			ArrayList<Conversation> result = new ArrayList<Conversation>();
			do {
				Conversation c = new Conversation();
				c.initializeBy(cursor);
				result.add(c);
			} while (cursor.moveToNext());
			return result;
		} catch(Exception ex){
			Log.e(LOG_TAG, ex.getMessage());
			return new ArrayList<Conversation>(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Sums the unread counter over all conversations that have one above 0. For two conversations
	 * holding 2 and 3, it returns 5. Empty or no match gives 0.
	 */
	public int getNumberOfMessageToRead() {
		Cursor cursor = null;
		try {
			cursor = m_db.query(TABLE_CONVERSATIONS_ITEM, new String[] { KEY_CONVERSATIONS_MESSAGE_STILL_TO_READ },
					KEY_CONVERSATIONS_MESSAGE_STILL_TO_READ + ">0", null, null, null,
					KEY_CONVERSATIONS_LAST_MESSAGE_DATE + " DESC");
			if (cursor == null || cursor.getCount() <= 0) {
				return 0;
			}
			cursor.moveToFirst();
			int count = 0;
			do {
				count += cursor.getInt(0);
			} while (cursor.moveToNext());
			return count;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Counts conversation rows, not messages. Two conversations with 2 and 3 unread messages give
	 * 2.
	 */
	public int getNumberOfConversationWithMessageToRead() {
		String query = "select count(" + KEY_CONVERSATIONS_ITEMS_ID + ") from " + TABLE_CONVERSATIONS_ITEM + " where "
				+ KEY_CONVERSATIONS_MESSAGE_STILL_TO_READ + ">0";
		Cursor cursor = null;
		try {

			cursor = m_db.rawQuery(query, null);
			cursor.moveToFirst();
			if (cursor == null || cursor.getCount() <= 0) {
				return 0;
			}
			return cursor.getInt(0);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Return a Conversation object for the next conversation with at least one
	 * message to read. If there are no message to read then null will
	 * be returned.
	 * 
	 * @return A Conversation object or null if there are no conversation with
	 *         messages to read.
	 */
	public Conversation getNextConversationWithMessageToRead() {
		Cursor cursor = null;
		try {
			cursor = m_db.query(CONVERSATION_MESSAGES_JOIN, CONVERSATION_MESSAGES_JOIN_COLUMNS,
					KEY_CONVERSATIONS_MESSAGE_STILL_TO_READ + ">0", null, null, null,
					KEY_CONVERSATIONS_LAST_MESSAGE_DATE + " DESC");
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			cursor.moveToFirst();
			Conversation c = new Conversation();
			c.initializeBy(cursor);
			return c;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The phone is pasted as a number into the clause. Grouping by message phone makes the COUNT
	 * column hold that conversation's message total, and the first row is returned.
	 */
	public Conversation getConversationFor(long phone) {

		Cursor cursor = null;
		try {
			cursor = m_db
					.query(CONVERSATION_MESSAGES_JOIN, CONVERSATION_MESSAGES_JOIN_COLUMNS,
							KEY_CONVERSATIONS_PHONE_NUMBER + "=" + phone, null, KEY_MESSAGES_PHONE_NUMBER, null, null);

			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}

			cursor.moveToFirst();
			Conversation c = new Conversation();
			c.initializeBy(cursor);
			return c;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Matches on the sender stored with the conversation's last message, so a conversation is
	 * found by its most recent sender only.
	 */
	public Conversation getConversationForPersSender(String persSender) {
		Cursor cursor = null;
		try {
			cursor = m_db.query(CONVERSATION_MESSAGES_JOIN, CONVERSATION_MESSAGES_JOIN_COLUMNS,
					KEY_CONVERSATIONS_LAST_MESSAGE_PERS_SENDER + "=?", new String[] { String.valueOf(persSender) },
					KEY_MESSAGES_PHONE_NUMBER, null, null);
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			cursor.moveToFirst();
			Conversation c = new Conversation();
			c.initializeBy(cursor);
			return c;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Matches on the username stored with the conversation's last message, so a conversation is
	 * found by its most recent username only.
	 */
	public Conversation getConversationForUsername(String username) {
		Cursor cursor = null;
		try {
			cursor = m_db.query(CONVERSATION_MESSAGES_JOIN, CONVERSATION_MESSAGES_JOIN_COLUMNS,
					KEY_CONVERSATIONS_LAST_MESSAGE_USERNAME + "=?", new String[] { String.valueOf(username) },
					KEY_MESSAGES_PHONE_NUMBER, null, null);
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			cursor.moveToFirst();
			Conversation c = new Conversation();
			c.initializeBy(cursor);
			return c;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public Conversation getConversationById(int id) {
		Cursor cursor = null;
		try {
			// The id is qualified with the table name because both joined tables have an _id
			// column.
			cursor = m_db.query(CONVERSATION_MESSAGES_JOIN, CONVERSATION_MESSAGES_JOIN_COLUMNS,
					TABLE_CONVERSATIONS_ITEM + "." + KEY_CONVERSATIONS_ITEMS_ID + "=" + String.valueOf(id), null, KEY_MESSAGES_PHONE_NUMBER, null, null);
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			cursor.moveToFirst();
			Conversation c = new Conversation();
			c.initializeBy(cursor);
			return c;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the new conversation row id, or throws a RalbezoException carrying the conversations
	 * store error.
	 */
	public long insertConversation(Conversation c) throws RalbezoException {

		long result = m_db.insert(TABLE_CONVERSATIONS_ITEM, KEY_CONVERSATIONS_PHONE_NUMBER, c.getContentValues());
		if (result == -1) {
			throw new RalbezoException(RalbezoContextFactory.getContext().getString(R.string.conversations_store_error));
		}
		return result;
	}

	public void updateConversation(Conversation c) {
		// Keys on c.dbId, so the conversation must already carry the row id from
		// insertConversation or from a query.
		m_db.update(TABLE_CONVERSATIONS_ITEM, c.getContentValues(), KEY_CONVERSATIONS_ITEMS_ID + "=" + c.dbId, null);

	}

	public void deleteConversation(long conversation_id) {
		m_db.delete(TABLE_CONVERSATIONS_ITEM, KEY_CONVERSATIONS_ITEMS_ID + "=" + conversation_id, null);
	}

	public void deleteAllConversations() {
		m_db.delete(TABLE_CONVERSATIONS_ITEM, null, null);
	}

	/**
	 * Deletes the conversation's drafts, then either removes the conversation or rebuilds its
	 * summary. When no draft row was deleted, the conversation row is removed only if it has
	 * has_draft=1 and the same multiple_recipient text. Otherwise its summary is rebuilt from the
	 * newest message left for that phone.
	 */
	public void deleteDraftFor(Conversation conversation) {
		// message type 2 is a draft
		String clause = KEY_MESSAGES_PHONE_NUMBER + " = %d" + " AND " + KEY_MESSAGES_TYPE_ID + " = %d";
		// String.format's %d needs an integral value. For phone 3331234567, the clause becomes
		// message_phone_number = 3331234567 AND type = 2.
		clause = String.format(clause, conversation.recipientOrSenderPhone, 2);
		int number = m_db.delete(TABLE_MESSAGES, clause, null);
		if (number == 0) {
			// the conversation has only a draft, it will be safely deleted
			clause = "(" + KEY_CONVERSATIONS_PHONE_NUMBER + " = %d AND " + KEY_CONVERSATIONS_HAS_DRAFT + " = %d)" + " AND "
					+ KEY_CONVERSATIONS_MULTIPLE_RECIPIENT + " = ?";
			clause = String.format(clause, conversation.recipientOrSenderPhone, 1);
			m_db.delete(TABLE_CONVERSATIONS_ITEM, clause, new String[] { String.valueOf(conversation.messageRecipient) });
		} else {
			// we get the last message and we set this as a new summary.
			Cursor cursor = m_db.query(TABLE_MESSAGES, KEY_MESSAGES_COLUMNS,
					KEY_MESSAGES_PHONE_NUMBER + "=" + conversation.recipientOrSenderPhone, null, null, null,
					KEY_MESSAGES_DATE_TEXT + " DESC");
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				Message last = new Message();
				last.initializeBy(cursor);
				// These three fields are copied onto the caller's object before
				// updateConversation, so the same object reflects the stored row afterwards.
				conversation.hasDraft = 0;
				conversation.lastMessageText = last.text;
				conversation.lastMessageDate = last.msgDate;
				updateConversation(conversation);
				cursor.close();
			}
		}
	}

	/**
	 * Returns the text of the most recent draft message of a conversation.
	 * 
	 * @param conversation
	 *            The conversation item related to the draft
	 * @return The String which contain the message text or null
	 */
	public String getDraftMessageTextFor(Conversation conversation) {
		String where = KEY_MESSAGES_PHONE_NUMBER + " = %d" + " AND " + KEY_MESSAGES_TYPE_ID + " = %d";
		where = String.format(where, conversation.recipientOrSenderPhone, 2);

		// With newest first, a conversation that has several drafts returns the text of the latest
		// one.
		Cursor cursor = m_db.query(TABLE_MESSAGES, KEY_MESSAGES_COLUMNS, where, null, null, null, KEY_MESSAGES_DATE_TEXT
				+ " DESC");
		String draftMessageText = null;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			draftMessageText = cursor.getString(cursor.getColumnIndex(KEY_MESSAGES_TEXT));
			cursor.close();
		}
		return draftMessageText;
	}

	public long insertMessage(Message m) throws RalbezoException {
		// Returns the new message id, or throws a RalbezoException carrying the message store
		// error.
		long result = m_db.insert(TABLE_MESSAGES, KEY_MESSAGES_PHONE_NUMBER, m.getContentValues());
		if (result == -1) {
			throw new RalbezoException(RalbezoContextFactory.getContext().getString(R.string.message_store_error));
		}
		return result;
	}

	public void updateMessage(Message msg) {
		// Keys on msg.id, the row id that insertMessage returned.
		m_db.update(TABLE_MESSAGES, msg.getContentValues(), KEY_MESSAGES_ID + "=" + msg.id, null);
	}

	public void deleteMessage(long message_id) {
		m_db.delete(TABLE_MESSAGES, KEY_MESSAGES_ID + "=" + message_id, null);
	}

	/**
	 * Removes the message rows only; the conversations_items row for the phone stays.
	 */
	public void deleteMessageForPhone(long phone) {
		m_db.delete(TABLE_MESSAGES, KEY_MESSAGES_PHONE_NUMBER + "=" + phone, null);
	}

	/**
	 * Removes the message rows only; the conversations_items row for the username stays.
	 */
	public void deleteMessageForUsername(String username) {
		m_db.delete(TABLE_MESSAGES, KEY_MESSAGES_USERNAME + "=?", new String[] { username });
	}

	public void deleteMessageForPersSender(String persSender) {
		m_db.delete(TABLE_MESSAGES, KEY_MESSAGES_PERS_SENDER + "=?", new String[] { persSender });
	}

	/**
	 * Only the read flag in the messages table changes here. The conversation row's
	 * messaget_still_to_read counter is not touched.
	 */
	public void markReadMessagsForPhone(long phone) {
		ContentValues cValues = new ContentValues();
		cValues.put(KEY_MESSAGES_READ, 1);
		m_db.update(TABLE_MESSAGES, cValues, KEY_MESSAGES_PHONE_NUMBER + "=" + phone, null);
	}

	public void markReadMessagsForUsername(String username) {
		ContentValues cValues = new ContentValues();
		cValues.put(KEY_MESSAGES_READ, 1);
		m_db.update(TABLE_MESSAGES, cValues, KEY_MESSAGES_USERNAME + "=?", new String[] { String.valueOf(username) });
	}

	public void markReadMessagsForPersSender(String persSender) {
		ContentValues cValues = new ContentValues();
		cValues.put(KEY_MESSAGES_READ, 1);
		m_db.update(TABLE_MESSAGES, cValues, KEY_MESSAGES_PERS_SENDER + "=?", new String[] { String.valueOf(persSender) });
	}

	/**
	 * Counts by fetching every matching row with all columns. Zero is returned when the cursor is
	 * null.
	 */
	public long countMessagesFor(Conversation conversation) {
		long count = 0;
		Cursor cursor = m_db.query(TABLE_MESSAGES, KEY_MESSAGES_COLUMNS,
				KEY_MESSAGES_PHONE_NUMBER + "=" + conversation.recipientOrSenderPhone, null, null, null, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}

		return count;
	}

	/**
	 * Returns every message in ascending date order, or an empty list when there are none.
	 */
	public ArrayList<Message> getAllMessages() {
		Cursor cursor = null;
		try {
			cursor = m_db.query(TABLE_MESSAGES, KEY_MESSAGES_COLUMNS, null, null, null, null, KEY_MESSAGES_DATE_TEXT
					+ " ASC");
			if (cursor == null) {
				return new ArrayList<Message>(0);
			}
			int count = cursor.getCount();
			if (count <= 0) {
				return new ArrayList<Message>(0);
			}
			cursor.moveToFirst();
			ArrayList<Message> result = new ArrayList<Message>(cursor.getCount());
			do {
				Message m = new Message();
				m.initializeBy(cursor);
				result.add(m);
			} while (cursor.moveToNext());
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public ArrayList<Message> getMessagesFor(long phone, int onlyLastLimit) {
		Cursor cursor = null;
		try {
			cursor = m_db.query(TABLE_MESSAGES, KEY_MESSAGES_COLUMNS, KEY_MESSAGES_PHONE_NUMBER + "=" + phone, null,
					null, null, KEY_MESSAGES_DATE_TEXT + " ASC");
			if (cursor == null) {
				return new ArrayList<Message>(0);
			}
			int count = cursor.getCount();
			if (count <= 0) {
				return new ArrayList<Message>(0);
			}
			ArrayList<Message> result;
			// Returns the newest onlyLastLimit messages in ascending date order, or all of them
			// when the limit is 0 or more than the count. With 10 messages and a limit of 3, the
			// cursor starts at position 7 and reads 7, 8 and 9. A negative limit passes this test
			// and reaches new ArrayList with a negative capacity, which throws.
			if(onlyLastLimit!=0 && count>=onlyLastLimit){
				cursor.moveToPosition(count-onlyLastLimit);
				result = new ArrayList<Message>(onlyLastLimit);
			}else{
					cursor.moveToFirst();
					result = new ArrayList<Message>(count);
			}
			do {
				Message m = new Message();
				m.initializeBy(cursor);
				result.add(m);
			} while (cursor.moveToNext());
			return result;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Treats a message as a duplicate when phone, server timestamp and text all match a stored
	 * row. Any exception during the query is reported as not stored.
	 */
	public boolean messageIsAlreadyStored(String phone, String text, long serverReceivedTime) {
		Cursor cursor = null;
		try {
			String where = KEY_MESSAGES_PHONE_NUMBER + "=?" +" AND "+ KEY_MESSAGES_SERVER_TIMESTAMP +"=" + serverReceivedTime+ " AND "+
							KEY_MESSAGES_TEXT+"=?";
			cursor = m_db
					.query(TABLE_MESSAGES, KEY_MESSAGES_COLUMNS, where,
							new String[] { String.valueOf(phone), String.valueOf(text) }, null, null,
							KEY_MESSAGES_DATE_TEXT+ " ASC");
			if (cursor == null || cursor.getCount() <= 0) {
				return false;
			}
			return true;

		} catch(Exception  ex){
			return false;
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Retrieve specific number messages (the last typically)
	 * 
	 * @param username
	 * @param onlyLastLimit
	 * @return
	 */
	public ArrayList<Message> getMessagesForUsername(String username, int onlyLastLimit) {
		Cursor cursor = null;
		try {
			cursor = m_db.query(TABLE_MESSAGES, KEY_MESSAGES_COLUMNS, KEY_MESSAGES_USERNAME + "=?",
					new String[] { String.valueOf(username) }, null, null, KEY_MESSAGES_DATE_TEXT + " ASC");
			if (cursor == null) {
				return new ArrayList<Message>();
			}
			int count = cursor.getCount();
			if (count <= 0) {
				return new ArrayList<Message>();
			}
			ArrayList<Message> result;
			// The same tail window as getMessagesFor. With 4 messages and a limit of 4, the cursor
			// starts at position 0 and all 4 are returned.
			if(onlyLastLimit!=0 && count>=onlyLastLimit){
				cursor.moveToPosition(count-onlyLastLimit);
				result = new ArrayList<Message>(onlyLastLimit);
			}else{
					cursor.moveToFirst();
					result = new ArrayList<Message>(count);
			}
			do {
				Message m = new Message();
				m.initializeBy(cursor);
				result.add(m);
			} while (cursor.moveToNext());
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Retrieve specific number messages (the last typically)
	 * 
	 * @param persSender
	 * @param onlyLastLimit
	 * @return
	 */
	public ArrayList<Message> getMessagesByPersSender(String persSender, int onlyLastLimit) {
		Cursor cursor = null;
		try {
			cursor = m_db.query(TABLE_MESSAGES, KEY_MESSAGES_COLUMNS, KEY_MESSAGES_PERS_SENDER + "=?",
					new String[] { String.valueOf(persSender) }, null, null, KEY_MESSAGES_DATE_TEXT + " ASC");
			if (cursor == null) {
				return new ArrayList<Message>(0);
			}
			int count = cursor.getCount();
			if (count <= 0) {
				return new ArrayList<Message>(0);
			}
			ArrayList<Message> result;
			// The same tail window again. With 2 messages and a limit of 5, the count is below the
			// limit, so both are read from the first row.
			if(onlyLastLimit!=0 && count>=onlyLastLimit){
				cursor.moveToPosition(count-onlyLastLimit);
				result = new ArrayList<Message>(onlyLastLimit);
			}else{
					cursor.moveToFirst();
					result = new ArrayList<Message>(count);
			}
			do {
				Message m = new Message();
				m.initializeBy(cursor);
				result.add(m);
			} while (cursor.moveToNext());
			return result;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void deleteAllMessages() {
		m_db.delete(TABLE_MESSAGES, null, null);
	}

	public void insertRalbezoContact(RalbezoContact ralbezoContact) throws RalbezoException {
		// The name column is the null column hack. A phone already stored makes insert return -1
		// and leads to the generic store error.
		long result = m_db.insert(TABLE_RALBEZO_CONTACTS, KEY_SK_CONTACTS_NAME, ralbezoContact.getContentValues());

		if (result == -1) {
			throw new RalbezoException(RalbezoContextFactory.getContext().getString(R.string.generic_store_error));
		}
	}

	public void updateRalbezoContact(RalbezoContact ralbezoContact) {
		// Keys on db_id, so the contact must come from a query that filled its row id.
		m_db.update(TABLE_RALBEZO_CONTACTS, ralbezoContact.getContentValues(), KEY_SK_CONTACTS_DB_ID + "="
				+ ralbezoContact.db_id, null);
	}

	/**
	 * Matches the phone text exactly. Because the column is unique, 0 or 1 rows come back.
	 */
	public RalbezoContact getRalbezoContact(String phone) {
		Cursor cursor = null;
		try {
			cursor = m_db.query(TABLE_RALBEZO_CONTACTS, KEY_SK_CONTACTS_COLUMNS, KEY_SK_CONTACTS_PHONE + "=?",
					new String[] { phone }, null, null, null);
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			cursor.moveToFirst();
			RalbezoContact ralbezoContact = new RalbezoContact();
			ralbezoContact.initializeBy(cursor);
			return ralbezoContact;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	public RalbezoContact getRalbezoContactFromPartialNumber(String phone) {
		Cursor cursor = null;
		try {
			// A suffix match: the pattern is % followed by the argument. For example, 3331234567
			// matches a stored +393331234567. LIKE treats % or _ inside the argument as wildcards,
			// and the first matching row is returned.
			cursor = m_db.query(TABLE_RALBEZO_CONTACTS, KEY_SK_CONTACTS_COLUMNS, KEY_SK_CONTACTS_PHONE + " LIKE ?", new String[] { "%" + phone }, null, null, null);
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			cursor.moveToFirst();
			RalbezoContact ralbezoContact = new RalbezoContact();
			ralbezoContact.initializeBy(cursor);
			return ralbezoContact;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns null, not an empty vector, when the table has no rows.
	 */
	public Vector<RalbezoContact> getRalbezoContacts() {
		Cursor cursor = null;
		if (m_db == null || !m_db.isOpen()) {
			open();
		}
		try {
			cursor = m_db.query(TABLE_RALBEZO_CONTACTS, KEY_SK_CONTACTS_COLUMNS, null, null, null, null, null);
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			}
			cursor.moveToFirst();
			Vector<RalbezoContact> contacts = new Vector<RalbezoContact>();
			do {
				RalbezoContact ralbezoContact = new RalbezoContact();
				ralbezoContact.initializeBy(cursor);
				contacts.add(ralbezoContact);
			} while (cursor.moveToNext());
			return contacts;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * When exactly one counter exists for the recipient and account, its count is raised by one in
	 * SQL; a count of 3 becomes 4. Otherwise a new row is inserted with the values carried by c,
	 * including c's own count.
	 */
	public void insertOrUpdateMessageCounter(CounterMessage c) {
		if (isThereCounterFor(c.recipient, c.accountId)) {
			String query = String.format("UPDATE %s SET %s = %s + 1 WHERE %s = ? AND %s = ?",
					TABLE_COUNTERS_MESSAGES, KEY_COUNTERS_MESSAGES_COUNT, KEY_COUNTERS_MESSAGES_COUNT,
					KEY_COUNTERS_MESSAGES_RECIPIENT, KEY_COUNTERS_MESSAGES_ACCOUNT_ID);
			m_db.execSQL(query, new Object[] { String.valueOf(c.recipient), String.valueOf(c.accountId) });
		} else {
			m_db.insert(TABLE_COUNTERS_MESSAGES, KEY_COUNTERS_MESSAGES_ACCOUNT_ID, c.getContentValues());
		}
	}

	/**
	 * Returns true only for exactly one matching row. Zero rows, or two and more, both lead to an
	 * insert in insertOrUpdateMessageCounter.
	 */
	private boolean isThereCounterFor(String recipient, long id) {
		String query = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?", TABLE_COUNTERS_MESSAGES,
				KEY_COUNTERS_MESSAGES_RECIPIENT, KEY_COUNTERS_MESSAGES_ACCOUNT_ID);
		Cursor cursor = null;
		try {
			cursor = m_db.rawQuery(query, new String[] { String.valueOf(recipient), String.valueOf(id) });
			int count = cursor.getCount();
			return count == 1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Among the given service ids, returns the one whose account comes first
	 * by sequence_id.
	 * 
	 * @param currentIds
	 *            Array of service ids to choose from
	 * @return The service id with the highest priority
	 */
	public long determinateAccountIdWithTheMajorPriority(long[] currentIds) {
		String values = Util.implode(currentIds, ",");
		values = "(" + values + ")";
		Cursor cursor = null;
		try {
			// For ids 3 and 4, the clause reads fk_svc_id IN (3,4), with the implode result pasted
			// unquoted.
			String nestedQuery = "fk_svc_id IN " + values;
			cursor = m_db.query(TABLE_ACCOUNTS, new String[] { KEY_ACCOUNT_FK_SERVICE_ID }, nestedQuery, null, null,
					null, KEY_SERVICE_SEQUENCE_ID + " ASC");
			cursor.moveToFirst();
			// Returns fk_svc_id from the first row, not the account's _id.
			long bestAccountId = cursor.getLong(0);
			return bestAccountId;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * This method get all counters for the recipient, ordered by count
	 * descending.
	 */
	public CounterMessage[] getCountersForRecipient(String recipient) {
		Cursor c = null;
		try {
			c = m_db.query(TABLE_COUNTERS_MESSAGES, KEY_COUNTERS_MESSAGES_COLUMNS, KEY_COUNTERS_MESSAGES_RECIPIENT
					+ " =?", new String[] { recipient }, null, null, KEY_COUNTERS_MESSAGES_COUNT + " DESC");
			if (c == null || c.getCount() <= 0) {
				return new CounterMessage[0];
			}
			// The array is sized from getCount before the rows are read, so it holds exactly one
			// entry per counter, highest count first.
			CounterMessage[] counters = new CounterMessage[c.getCount()];
			c.moveToFirst();
			int index = 0;
			do {
				CounterMessage cm = new CounterMessage();
				cm.initializeBy(c);
				counters[index] = cm;
				index++;
			} while (c.moveToNext());
			return counters;
		} finally {
			if (c != null) {
				c.close();
			}
		}

	}

	/**
	 * Delete a specific messages counter
	 */
	public void deleteCounterById(int id) {
		m_db.delete(TABLE_COUNTERS_MESSAGES, KEY_COUNTERS_MESSAGES_ITEM_ID + " = ?", new String[] { String.valueOf(id) });
	}

	public void updateCounter(CounterMessage counter) {
		// Keys on counter.id, the _id row id.
		m_db.update(TABLE_COUNTERS_MESSAGES, counter.getContentValues(), KEY_COUNTERS_MESSAGES_ITEM_ID + " =?",
				new String[] { String.valueOf(counter.id) });
	}

	/**
	 * ralbezoInArray and operatorsArray are read by the same index k as contacts. Whichever one is
	 * enabled by its flag needs at least contacts.size() entries. An out-of-range index or a
	 * non-numeric operator entry throws, the outer catch logs it, and the remaining contacts are
	 * skipped. A failed insert or update of one contact is only logged, and the loop goes on.
	 * Numbers not in international form get the default prefix before lookup, so local and
	 * international spellings of one number map to the same row. The name is always overwritten.
	 * isRalbezoIn and contactAnalyzed keep their stored values unless ralbezoInResultsPresent is
	 * set, and carrierId keeps its stored value unless operatorsAnalysisExecuted is set.
	 */
	public void saveRalbezoContactsRoutine(Vector<PIMContact> contacts, String[] ralbezoInArray, String[] operatorsArray,
			boolean ralbezoInResultsPresent, boolean operatorsAnalysisExecuted) {
		try {
			if (contacts != null) {
				int contactNumber = contacts.size();
				for (int k = 0; k < contactNumber; k++) {
					// we first check if contact already exists into our
					// database
					boolean newContactCreated = false;
					PIMContact pimContact = contacts.elementAt(k);
					String numberRead = pimContact.getFirstPhoneNumber();
					String numberForContactCreation = numberRead;
					// The number is put into international form before the lookup, and the new
					// contact receives the same normalised text. The stored phone therefore
					// matches later exact lookups.
					if (!Util.isInternationalFormat(numberRead)) {
						numberForContactCreation = Util.transformPhoneUsingDefaultPrefix(numberForContactCreation);
					 
					}
					RalbezoContact contactToSave = getRalbezoContact(numberForContactCreation);
					if (contactToSave == null) {
						contactToSave = new RalbezoContact(numberForContactCreation);
						newContactCreated = true;
					}
					if (ralbezoInResultsPresent) {
						// Only the exact text 1 marks the contact. 0, true or any other text
						// stores false, and contactAnalyzed becomes true either way.
						contactToSave.isRalbezoIn = ralbezoInArray[k].equals("1");
						contactToSave.contactAnalyzed = true;
					}
					if (operatorsAnalysisExecuted) {
						contactToSave.carrierId = Integer.parseInt(operatorsArray[k]);
					}
					contactToSave.name = pimContact.getCompleteName();
					try {

						if (newContactCreated) {
							insertRalbezoContact(contactToSave);
						} else {
							updateRalbezoContact(contactToSave);
						}
					} catch (RalbezoException e) {
						Log.e(LOG_TAG, e.toString(), e);
					}
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.toString(), e);
		}
	}

	/**
	 * Clears the table, then inserts the new list. A failed insert throws with the rows before it
	 * already stored, because no transaction wraps the two steps.
	 */
	public void updateSpecialServicesNumbers(Context context, Vector<SpecialServiceNumber> numbers) throws Exception {
		// we clear the phone number than we insert new services
		m_db.delete(TABLE_SPECIAL_SERVICES, null, null);
		for (SpecialServiceNumber specialServiceNumber : numbers) {
			ContentValues cv = specialServiceNumber.getContentValues();
			long result = m_db.insert(TABLE_SPECIAL_SERVICES, KEY_SPECIAL_SERVICE_NAME, cv);
			if (result == -1) {
				throw new RalbezoException(RalbezoContextFactory.getContext().getString(R.string.generic_store_error));
			}
		}
	}

	/**
	 * Given a list of sending phone number we return the total number of
	 * messages from the others senders
	 */
	public int countMessagesToShowRatingPopup(String[] numberToIgnore) {
		// The implode result is wrapped in parentheses and pasted unquoted, so the entries act as
		// SQL literals in the NOT IN list, not as bound arguments. The count covers every message
		// whose phone is not in that list.
		String clause = "(" + Util.implode(numberToIgnore, ",") + ")";
		String query = String.format("SELECT COUNT(*) FROM %s WHERE %s NOT IN %s", TABLE_MESSAGES,
				KEY_MESSAGES_PHONE_NUMBER, clause);
		Cursor c = null;
		try {
			c = m_db.rawQuery(query, null);
			if (c == null) {
				return 0;
			}
			c.moveToFirst();
			int count = c.getInt(0);
			return count;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Opens the database when m_db is null. Returns services in position order, or an empty array
	 * when there are none.
	 */
	public StatusUpdateService[] getAllStatusUpdateServices() {
		if (m_db == null) {
			open();

		}
		Cursor c = null;
		try {
			c = m_db.query(TABLE_STATUS_UPDATE_SERVICE, KEY_STATUS_UPDATE_SERVICE_COLUMNS, null,
					null, null, null, KEY_STATUS_UPDATE_SERVICE_POSITION + " ASC");

			if (c == null || c.getCount() <= 0) {
				return new StatusUpdateService[0];
			}
			StatusUpdateService[] services = new StatusUpdateService[c.getCount()];
			c.moveToFirst();
			int index = 0;
			do {
				StatusUpdateService s = new StatusUpdateService();
				s.initializeByCursor(c);
				services[index] = s;
				index++;
			} while (c.moveToNext());
			return services;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public StatusUpdateService[] getAllStatusUpdateUserSelectedServices() {
		if (m_db == null) {
			open();

		}
		Cursor c = null;
		try {
			// Only rows with user_selected=1 are returned, in position order. The result is never
			// null.
			c = m_db.query(TABLE_STATUS_UPDATE_SERVICE, KEY_STATUS_UPDATE_SERVICE_COLUMNS,
					KEY_STATUS_UPDATE_SERVICE_USER_SELECTED + "=1", null, null, null,
					KEY_STATUS_UPDATE_SERVICE_POSITION + " ASC");

			if (c == null || c.getCount() <= 0) {
				return new StatusUpdateService[0];
			}
			StatusUpdateService[] services = new StatusUpdateService[c.getCount()];
			c.moveToFirst();
			int index = 0;
			do {
				StatusUpdateService s = new StatusUpdateService();
				s.initializeByCursor(c);
				services[index] = s;
				index++;
			} while (c.moveToNext());
			return services;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	public StatusUpdateService getStatusUpdateServiceById(int serviceId){
		if (m_db == null) {
			open();

		}
		Cursor c = null;
		try {
			c = m_db.query(TABLE_STATUS_UPDATE_SERVICE, KEY_STATUS_UPDATE_SERVICE_COLUMNS,
					KEY_STATUS_UPDATE_SERVICE_ID + "=" + serviceId, null, null, null,
					null);

			if (c == null) {
				return null;
			}
			// Returns null unless exactly one row has the service_id. Two rows with the same id
			// also give null.
			if(c.getCount()!=1){
				return null;
			}
			c.moveToFirst();
				StatusUpdateService s = new StatusUpdateService();
				s.initializeByCursor(c);
			return s;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Returns service_id values, not row ids, in whatever order SQLite yields.
	 */
	public int[] getAllStatusUpdateServicesIds() {
		Cursor c = null;
		try {
			c = m_db.query(TABLE_STATUS_UPDATE_SERVICE, new String[] { KEY_STATUS_UPDATE_SERVICE_ID }, null,
					null, null, null, null);
			if (c == null || c.getCount() <= 0) {
				return new int[0];
			}
			int[] result = new int[c.getCount()];
			c.moveToFirst();
			int index = 0;
			do {
				result[index] = c.getInt(0);
				index++;
			} while (c.moveToNext());
			return result;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Insert results are not checked, so a row that fails is skipped without notice.
	 */
	public void inserServicesForStatusUpdate(Vector<StatusUpdateService> services) {
		for (StatusUpdateService statusUpdateService : services) {
			m_db.insert(TABLE_STATUS_UPDATE_SERVICE, KEY_STATUS_UPDATE_SERVICE_IMG_LINK_LENGHT,
					statusUpdateService.getContentValues());
		}
	}

	public void updateStatusUpdateService(StatusUpdateService service) {
		// Writes every value from getContentValues to each row with the matching service_id.
		m_db.update(TABLE_STATUS_UPDATE_SERVICE, service.getContentValues(),
				KEY_STATUS_UPDATE_SERVICE_ID + " =?", new String[] { String.valueOf(service.getServiceId()) });
	}

	public void updateStatusUpdateServices(Vector<StatusUpdateService> servicesTopUpdate) {
		for (StatusUpdateService service : servicesTopUpdate) {
			// Writes only what getContentValuesWithOutUserData puts into the values. Columns it
			// leaves out keep their stored contents.
			m_db.update(TABLE_STATUS_UPDATE_SERVICE, service.getContentValuesWithOutUserData(),
					KEY_STATUS_UPDATE_SERVICE_ID + " =?", new String[] { String.valueOf(service.getServiceId()) });
		}
	}

	public void deleteStatusUpdateService(int[] serviceIdsToDelete) {
		String values = Util.implode(serviceIdsToDelete, ",");
		values = "(" + values + ")";
		// Builds service_id IN (...) from the implode result pasted unquoted, and deletes every
		// matching row.
		String nestedQuery = KEY_STATUS_UPDATE_SERVICE_ID + " IN " + values;
		m_db.delete(TABLE_STATUS_UPDATE_SERVICE, nestedQuery, null);
	}

	/**
	 * openAndInitializeDefaultValues uses this array being empty as the sign to seed popups.
	 */
	public int[] getAllViralPopupsType() {
		Cursor c = null;
		try {
			c = m_db.query(TABLE_VIRAL_POPUP, new String[] { KEY_VIRAL_POPUP_TYPE }, null, null, null, null, null);
			if (c == null || c.getCount() <= 0) {
				return new int[0];
			}
			int[] result = new int[c.getCount()];
			c.moveToFirst();
			int index = 0;
			do {
				result[index] = c.getInt(0);
				index++;
			} while (c.moveToNext());
			return result;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public void insertViralPopup(ViralPopup viralPopup) {
		m_db.insert(TABLE_VIRAL_POPUP, KEY_VIRAL_POPUP_TEXT, viralPopup.getContentValues());

	}

	/**
	 * Returns the first popup of the given type, or null when there is none.
	 */
	public ViralPopup getViralPopupByType(int type) {
		Cursor c = null;
		try {
			c = m_db.query(TABLE_VIRAL_POPUP, KEY_VIRAL_POPUP_COLUMNS, KEY_VIRAL_POPUP_TYPE + "= ?",
					new String[] { String.valueOf(type) }, null, null, null);
			if (c == null || c.getCount() <= 0) {
				return null;
			}
			c.moveToFirst();
			ViralPopup vp = new ViralPopup();
			vp.initializeBy(c);
			return vp;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public void deleteAllViralPopups() {
		m_db.delete(TABLE_VIRAL_POPUP, null, null);
	}

	/**
	 * Returns -1 when no number has the classic default flag.
	 */
	public long getDefaultNumberForSmsClassic() {
		Cursor c = null;
		try {
			c = m_db.query(TABLE_VERIFIED_NUMBER, new String[] { KEY_VERIFIED_NUMBER_NUMBER },
					KEY_VERIFIED_NUMBER_DEFAULT_FOR_SMS_CLASSIC + "=1", null, null, null, null);
			if (c == null || c.getCount() <= 0) {
				return -1;
			}
			c.moveToFirst();
			long number = c.getLong(0);
			return number;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Returns -1 when no number is flagged as the Ralbezo default.
	 */
	public long getDefaultNumberForSmsRalbezo() {
		Cursor c = null;
		try {
			c = m_db.query(TABLE_VERIFIED_NUMBER, new String[] { KEY_VERIFIED_NUMBER_NUMBER },
					KEY_VERIFIED_NUMBER_DEFAULT_FOR_SMS_RALBEZO + "=1", null, null, null, null);
			if (c == null || c.getCount() <= 0) {
				return -1;
			}
			c.moveToFirst();
			long num = c.getLong(0);
			return num;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public void deleteAllVerifiedNumbers() {
		m_db.delete(TABLE_VERIFIED_NUMBER, null, null);
	}

	/**
	 * Insert results are not checked. The valid-for-Ralbezo column is the null column hack.
	 */
	public void insertVerifiedNumbers(Vector<VerifiedNumber> verifiedNumbers) {
		for (VerifiedNumber verifiedNumber : verifiedNumbers) {
			m_db.insert(TABLE_VERIFIED_NUMBER, KEY_VERIFIED_NUMBER_VALID_FOR_RALBEZO, verifiedNumber.getContentValues());
		}

	}

	/**
	 * Sets the flag on the matching number only. Flags on other rows are left as they are.
	 */
	public void setDefaultSenderForSmsClassic(long number) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_VERIFIED_NUMBER_DEFAULT_FOR_SMS_CLASSIC, 1);
		m_db.update(TABLE_VERIFIED_NUMBER, cv, KEY_VERIFIED_NUMBER_NUMBER + " =" + number, null);

	}

	/**
	 * Sets the Ralbezo flag on the matching number only. Other rows keep their flags.
	 */
	public void setDefaultSenderForSmsRalbezo(long number) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_VERIFIED_NUMBER_DEFAULT_FOR_SMS_RALBEZO, 1);
		m_db.update(TABLE_VERIFIED_NUMBER, cv, KEY_VERIFIED_NUMBER_NUMBER + " =" + number, null);

	}

	/**
	 * getString on the LONG number column returns its decimal text. Returns an empty array when no
	 * number is valid.
	 */
	public String[] getAllVerifiedNumbersForRalbezoSms() {
		Cursor c = null;
		try {
			c = m_db.query(TABLE_VERIFIED_NUMBER, new String[] { KEY_VERIFIED_NUMBER_NUMBER },
					KEY_VERIFIED_NUMBER_VALID_FOR_RALBEZO + "=1", null, null, null, null);
			if (c == null || c.getCount() <= 0) {
				return new String[0];
			}
			String[] result = new String[c.getCount()];
			c.moveToFirst();
			int index = 0;
			do {
				result[index] = c.getString(0);
				index++;
			} while (c.moveToNext());
			return result;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public String[] getAllVerifiedNumbers() {
		Cursor c = null;
		try {
			c = m_db.query(TABLE_VERIFIED_NUMBER, new String[] { KEY_VERIFIED_NUMBER_NUMBER }, null, null, null, null,
					null);
			if (c == null || c.getCount() <= 0) {
				return new String[0];
			}
			String[] result = new String[c.getCount()];
			c.moveToFirst();
			int index = 0;
			do {
				result[index] = c.getString(0);
				index++;
			} while (c.moveToNext());
			return result;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Returns the templates with the highest count first, or an empty list.
	 */
	public ArrayList<MessageTemplate> getAllMessageTemplates() {
		Cursor c = null;
		try {
			c = m_db.query(TABLE_MESSAGE_TEMPLATE, KEY_MESSAGE_TEMPLATE_COLUMNS, null, null, null, null,
					KEY_MESSAGE_TEMPLATE_COUNT + " DESC");
			if (c == null) {
				return new ArrayList<MessageTemplate>(0);
			}
			int count = c.getCount();
			if (count <= 0) {
				return new ArrayList<MessageTemplate>(0);
			}
			c.moveToFirst();
			ArrayList<MessageTemplate> result = new ArrayList<MessageTemplate>();
			do {
				MessageTemplate m = new MessageTemplate();
				m.initializeFromCursor(c);
				result.add(m);
			} while (c.moveToNext());
			return result;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public void insertMessageTemplate(MessageTemplate m) {
		// The count column is the null column hack. Its NOT NULL DEFAULT 0 covers values that omit
		// it.
		m_db.insert(TABLE_MESSAGE_TEMPLATE, KEY_MESSAGE_TEMPLATE_COUNT, m.getContentValue());

	}

	public void deleteMessageTemplate(MessageTemplate m) {
		// Deletes by the template's _id.
		m_db.delete(TABLE_MESSAGE_TEMPLATE, KEY_MESSAGE_TEMPLATE_ID + "=?", new String[] { String.valueOf(m.getId()) });
	}

	public void updateMessageTemplate(MessageTemplate m) {
		m_db.update(TABLE_MESSAGE_TEMPLATE, m.getContentValue(), KEY_MESSAGE_TEMPLATE_ID + "=?",
				new String[] { String.valueOf(m.getId()) });
	}

	public long getOldestSmsSendDate() {
		Cursor c = null;
		try {
			// MIN is an aggregate, so the query yields one row even when no account has a positive
			// date, and that row then holds NULL. Zero and negative dates are ignored, so accounts
			// never stamped are left out.
			String query = String.format("SELECT MIN(%s) FROM %s WHERE %s > 0", KEY_ACCOUNT_SMS_SENT_DATE, TABLE_ACCOUNTS, KEY_ACCOUNT_SMS_SENT_DATE);
			c = m_db.rawQuery(query, null);
			if (c == null ||  c.getCount() <= 0) {
				return -1;
			}
			c.moveToFirst();
			long timestamp = c.getLong(0);
			return timestamp;
		} finally {
			if (c != null) {
				c.close();
			}

		}
	}

	/**
	 * A null where clause updates every account. sms_sent becomes 0 and the date becomes the given
	 * time, while sms_total_sent is not changed.
	 */
	public void resetSmsSentCounterForAllAccountsAndSetDate(long time) {
		ContentValues cv = new ContentValues();
		cv.put(KEY_ACCOUNT_SMS_SENT_DATE, time);
		cv.put(KEY_ACCOUNT_SMS_SENT, 0);
		m_db.update(TABLE_ACCOUNTS, cv, null, null);
	}

	/*
	 * private class used to manage the database life cycle.
	 */
	private class RalbezoDBHelper extends SQLiteOpenHelper {

		/**
		 * A null factory makes SQLite use its default cursors.
		 */
		public RalbezoDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		/**
		 * Runs only when the database file is new. Each index is created after the table it
		 * indexes, because CREATE INDEX on a missing table fails.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_SERVICES_TABLE);
			db.execSQL(CREATE_ACCOUNT_TABLE);
			db.execSQL(CREATE_SK_CONTACTS_TABLE);
			db.execSQL(CREATE_SK_SPECIAL_SERVICES_TABLE);
			db.execSQL(CREATE_SK_CONTACTS_TABLE_PHONE_INDEX);
			db.execSQL(CREATE_CONVERSATIONS_ITEMS_TABLE);
			db.execSQL(CREATE_CONVERSATIONS_TABLE_PHONE_INDEX);
			db.execSQL(CREATE_MESSAGES_TABLE);
			db.execSQL(CREATE_COUNTERS_MESSAGES_TABLE);
			db.execSQL(CREATE_STATUS_UPDATE_SERVICE_TABLE);
			db.execSQL(CREATE_VIRUAL_POPUP_TABLE);
			db.execSQL(CREATE_VERIFIED_NUMBERS_TABLE);
			db.execSQL(CREATE_MESSAGES_TABLE_PHONE_INDEX);
			db.execSQL(CREATE_MESSAGE_TEMPLATE_TABLE);
		}

		/**
		 * Drops tables one by one without IF EXISTS, so a table that is missing stops the sequence
		 * with an SQLException.
		 */
		private void clearDatabase(SQLiteDatabase db) {
			db.execSQL("drop table " + TABLE_SERVICES);
			db.execSQL("drop table " + TABLE_ACCOUNTS);
			db.execSQL("drop table " + TABLE_CONVERSATIONS_ITEM);
			db.execSQL("drop table " + TABLE_COUNTERS_MESSAGES);
			db.execSQL("drop table " + TABLE_MESSAGES);
			db.execSQL("drop table " + TABLE_RALBEZO_CONTACTS);
			db.execSQL("drop table " + TABLE_SPECIAL_SERVICES);
			db.execSQL("drop table "+ TABLE_MESSAGE_TEMPLATE);
		}

		/**
		 * Applies one step per version in a loop. For an old version of 5 and a new one of 8, i
		 * runs over 5, 6 and 7, so the cases 6, 7 and 8 run in that order. Starting from 1 runs
		 * all seven steps.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// in case of an incremental version code
			// we upgrade the current database structure, else
			// we create from scratch.
			Log.i(LOG_TAG, "onUpgrade");
			if (newVersion > oldVersion) {
				// All steps run inside one transaction, so a database is left either fully at the
				// new layout or with none of the steps applied.
				db.beginTransaction();
				boolean success = true;
				for (int i = oldVersion; i < newVersion; i++) {// incremental
																// check, for
																// each version.
					switch (i + 1) {
					case 2:
						success = upgradeToVersion2(db);
						break;
					case 3:
						success = upgradeToVersion3(db);
						break;
					case 4:
						success = upgradeToVersion4(db);
						break;
					case 5:
						success = upgradeToVersion5(db);
						break;
					case 6:
						success = upgradeToVersion6(db);
						break;
					case 7:
						success = upgradeToVersion7(db);
						break;
					case 8:
						success = upgradeToVersion8(db);
						break;
					}
					// The first failing step stops the loop. setTransactionSuccessful is then
					// skipped, and endTransaction rolls back the steps already run.
					if (success == false) {
						break;
					}
				}
				if (success) {
					db.setTransactionSuccessful();
				}
				db.endTransaction();
			} else {
				// Drops the tables and rebuilds them through onCreate, so every stored row is
				// lost.
				clearDatabase(db);
				// Create tables again
				onCreate(db);
			}

		}

		/**
		 * Adds can_reply to conversations. Returns false if the ALTER fails, for example when the
		 * column is already there.
		 */
		private boolean upgradeToVersion3(SQLiteDatabase db) {
			boolean success = true;
			try {
				db.execSQL(ADD_CONVERSATION_CAN_REPLY_COLUMNS);
			} catch (SQLException ex) {
				Log.e(LOG_TAG, ex.getMessage());
				success = false;
			}
			return success;
		}

		/**
		 * Adds the two image URI columns to messages. If the second ALTER fails, false is returned
		 * and the whole upgrade is rolled back.
		 */
		private boolean upgradeToVersion4(SQLiteDatabase db) {
			boolean success = true;
			try {
				db.execSQL(ADD_MESSAGES_IMAGE_URI_COLUMN);
				db.execSQL(ADD_MESSAGES_IMAGE_THUMBS_URI_COLUMN);
			} catch (SQLException ex) {
				Log.e(LOG_TAG, ex.getMessage());
				success = false;
			}
			return success;
		}

		/**
		 * Adds adv_text and its position, which defaults to 0, to messages.
		 */
		private boolean upgradeToVersion5(SQLiteDatabase db) {
			boolean success = true;
			try {
				db.execSQL(ADD_MESSAGES_ADV_TEXT);
				db.execSQL(ADD_MESSAGES_ADV_TEXT_POSITION);
			} catch (SQLException ex) {
				Log.e(LOG_TAG, ex.getMessage());
				success = false;
			}
			return success;
		}

		/**
		 * Adds the new version flag, defaulting to 0, to messages.
		 */
		private boolean upgradeToVersion6(SQLiteDatabase db) {
			boolean success = true;
			try {
				db.execSQL(ADD_MESSAGES_IS_NEW_VERSION_AVAILABLE);
			} catch (SQLException ex) {
				Log.e(LOG_TAG, ex.getMessage());
				success = false;
			}
			return success;
		}

		/**
		 * Creates the message template table. It fails if a table of that name already exists.
		 */
		private boolean upgradeToVersion7(SQLiteDatabase db) {
			boolean success = true;
			try {
				db.execSQL(CREATE_MESSAGE_TEMPLATE_TABLE);
			} catch (SQLException ex) {
				Log.e(LOG_TAG, ex.getMessage());
				success = false;
			}
			return success;
		}
		
		
		/**
		 * Adds server_timestamp to messages. Existing rows get 0.
		 */
		private boolean upgradeToVersion8(SQLiteDatabase db) {
			boolean success = true;
			try {
				db.execSQL(ADD_MESSAGES_SERVER_TIMESTAMP);
			} catch (SQLException ex) {
				Log.e(LOG_TAG, ex.getMessage());
				success = false;
			}
			return success;
		}

		/**
		 * Creates the counters, status update, viral popup and verified number tables. Each CREATE
		 * has no IF NOT EXISTS, so a table that already exists fails this step.
		 */
		private boolean upgradeToVersion2(SQLiteDatabase db) {
			boolean success = true;
			try {
				// create of table that where not previously supported
				db.execSQL(CREATE_COUNTERS_MESSAGES_TABLE);
				db.execSQL(CREATE_STATUS_UPDATE_SERVICE_TABLE);
				db.execSQL(CREATE_VIRUAL_POPUP_TABLE);
				db.execSQL(CREATE_VERIFIED_NUMBERS_TABLE);
			} catch (SQLException ex) {
				Log.e(LOG_TAG, ex.getMessage());
				success = false;
			}
			return success;
		}
	}
}
