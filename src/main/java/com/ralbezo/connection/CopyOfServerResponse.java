/*
 * Parses a server reply made of '&'-separated name=value pairs into a numeric result code, a table
 * of decoded simple values and a table of Array and Structure objects, and maps result codes to
 * localized messages. parseResponseNewProtocol must run first: it sends each pair, by the shape of
 * its name, to manageSimpleVar, manageSimpleArrayValue, manageArrayOfStructure or manageStructure.
 * At the end, checkResponseValidity can replace the code when an array is incomplete. The
 * accessors and flag methods (update, promotions, captcha, async command, gift count) only read
 * the two tables and the code filled by that parse. getErrorStringFromCode is static and needs
 * only the application context from RalbezoContextFactory, so it can also translate codes that
 * never came from a parsed reply.
 */
package com.ralbezo.connection;

import android.text.TextUtils;
import android.util.Log;

import com.ralbezo.R;
import com.ralbezo.connection.data.Array;
import com.ralbezo.connection.data.ProtocolObject;
import com.ralbezo.connection.data.Structure;
import com.ralbezo.db.RalbezoPreferences;
import com.ralbezo.exception.RalbezoException;
import com.ralbezo.util.Base64;
import com.ralbezo.util.RalbezoContextFactory;
import com.ralbezo.util.Util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Contains the structures of the server return.
 * Simple variables: <varName>=<value>
 * Complex variables:
 * - Array with index: <arrayName>_<valueName><indexInArray>=<value>
 * - Array without index: <arrayName>_=<value>
 * - Structure: <structureName>_<valueName>=<value>
 * Response string:
 * - Each variable(either simple or complex) is separated by '&'
 * Reserved words:
 * - r : code of the result
 * - u : value to show the update of the application
 * - i : base64 encoded captcha image
 *
 */
public class CopyOfServerResponse implements Serializable
{

	//------------------------
	// -- response chars --
	// -----------------------
	public static final char RESPONSE_SEPARETOR = (char) '\n';
	/**
	 * Name of the only pair parsed as an integer. It sets the result code instead of going into
	 * the simple-value table, so a reply without it keeps the code the object had before parsing.
	 */
	public static final String RESPONSE_CODE_LABEL = "r";
	
	
	// -----------------------------
	// --- UPDATE TYPE CONSTANTS ---
	// -----------------------------
	public static final String UPDTAE_NOT_AV = "0";
	/**
	 * These values and UPDTAE_NOT_AV describe the "u" value. newVersionAvailable only tests
	 * against the literal "0", so any of these, or any other non-empty text, reports an update.
	 */
	public static final String UPDATE_OPTIONAL = "1";
	public static final String UPDATE_WITH_QUESTION = "2";
	public static final String UPDATE_MANDATORY = "3";
	public static final String UPDATE_SERVICES_OPTIONAL = "4";
	public static final String UPDATE_SERVICES_HIDDEN = "5";


	// ----------------------------
	// --- CONSTANTS SYSTEM ERR ---
	// ----------------------------
	public static final int KO_CONNECTION =10;
	/**
	 * In getErrorStringFromCode this code gets the same connection message as KO_CONNECTION.
	 */
	public static final int KO_SEND_DATA =11;
	public static final int KO_AUTHORIZATION =12;
	public static final int KO_SERVER_DOWN =13;
	/**
	 * Also the initial result code, and the code set when the parser receives null or empty text.
	 */
	public static final int KO_NO_RESPONSE =14;
	/**
	 * The parser sets this itself when a pair is not exactly name=value, when the "r" value is not
	 * an integer, or when an array fails its well-formedness check. In each case it overrides any
	 * code the server sent earlier in the reply.
	 */
	public static final int KO_COMMUNICATION_PROBLEMS =15;
	public static final int KO_ERROR_CREATING_REQUEST = 16;
	
	// ----------------------------
	// --- RALBEZO SEND ERROR ----
	// ----------------------------
	public static final int KO_WRONG_INPUT =31;
	public static final int KO_RECIPIENT_NOT_VALID = 32;
	public static final int KO_RECIPIENT_INTERNATIONAL = 33;
	public static final int KO_TEXT_TOO_LONG = 34;
	public static final int KO_RALBEZO_WRONG_USER_OR_PASS = 35;
	public static final int KO_RALBEZO_EMAIL_NOT_VALIDATED = 36;
	public static final int KO_SERVICE_WRONG_USER_OR_PASS = 37;
	public static final int KO_SERVICE_INCOMPLETE_REGISTRATION = 38;
	public static final int KO_SERVICE_MISS_AT_IN_USER = 39;
	public static final int KO_SERVICE_WRONG_EMAIL = 40;
	public static final int KO_FREE_MESSAGE_LEFT = 41;
	public static final int KO_FREE_CREDIT_LEFT = 42;
	public static final int KO_RECIPIENT_NOT_VODAFONE = 43;
	public static final int KO_WRONG_VODAFONE_SENDER = 44;
	public static final int KO_WRONG_VODAFONE_BM = 45;
	public static final int KO_RECIPIENT_NOT_TIM = 46;
	public static final int KO_MAX_SMS_RECIPIENT = 47; 
	public static final int KO_CAPTCHA_WRONG_CODE = 48; 
	public static final int KO_CAPTCHA_WRONG_LENGTH = 49; 
	public static final int KO_CAPTCHA_TIMEOUT = 50;
	public static final int KO_CAPTCHA_MAX_TRIES = 51; 
	public static final int KO_CAPTCHA_GENERIC_ERROR = 52;
	// ----------------------------
	// --- RALBEZO SUB ERROR -------
	// ----------------------------
	public static final int KO_USERNAME_NOT_AVAILABLE = 55;
	public static final int KO_USERNAME_NOT_VALID = 56;
	public static final int KO_SMS_NOT_RECEIVED = 57;
	public static final int KO_EMAIL_NOT_VALID = 59;
	public static final int KO_NUMBER_NOT_VALID = 60;
	public static final int KO_NUMBER_ALREADY_ASSOCIATED = 61;
	public static final int KO_SESSION_ID_PHONE_NOT_VALID = 62;
	public static final int KO_REG_INCOMPLETE_PN_REQUIRED = 63;
	public static final int KO_REG_EMAIL_ALREADY_REGISTERED = 64;
	public static final int KO_USERNAME_TOO_SHORT = 65;
	public static final int KO_PASSWORD_TOO_SHORT = 66;
	public static final int KO_PASSWORD_EQUAL_USERNAME = 67;
	public static final int KO_PASSWORD_TOO_SIMPLE = 68;
	public static final int KO_USERNAME_NOT_REGISTERED = 69;
	public static final int KO_GENERIC_ERROR = 70; 
	public static final int KO_SERVICE_DOWN = 71;
	public static final int KO_TEMPORARY_FAILURE = 72;
	public static final int KO_SERVICE_NOT_MORE_AVAILABLE = 73;
	public static final int KO_OLD_VERSION = 74;
	public static final int KO_MAINTENANCE = 75;
	public static final int KO_FREE_END = 76; 
	public static final int KO_SERVICE_TESTING = 77; 
	public static final int KO_USER_BANNED = 78; 
	public static final int KO_USER_BANNED_SMS_RALBEZO = 79; 

	public static final int KO_MESSAGES_NEVER_BOUGHT = 90; 
	public static final int KO_NO_MESSAGE_LEFT = 91; 
	public static final int KO_SENDER_NOT_SETTED = 92;
	public static final int KO_SENDER_NOT_VERIFIED = 93;
	public static final int KO_SKEBBYOUT_MAINTENANCE = 94;
	public static final int KO_ORDER_BLOCKED = 95;
	public static final int KO_CONTRACT_RECESS = 96;
	public static final int KO_INCOMPLETE_REQUEST = 100;
	public static final int KO_WRONG_COMMAND = 98;
	
	// ------------------------------------
	// --- Ralbezo Transfer constants ---
	// ------------------------------------
	public static final int KO_CREDIT_MOVING_NOT_ENOUGH_MONEY = 110;
	public static final int KO_CREDIT_MOVING_NOT_VALID_PHONE = 111;
	public static final int KO_CREDIT_MOVING_NOT_VALID_USERNAME = 112;
	public static final int KO_CREDTI_MOVING_NOT_ALLOWED = 113;
	public static final int KO_CREDIT_MOVING_NO_TO_YOURSELF = 114;
	
	
	// ------------------------------
	// --- Ralbezo In Sub errors ---
	// ------------------------------
	public static final int KO_SKEBBYIN_NUMBER_NOT_PRESENT = 120;
	/**
	 * Its value, 121, is the literal that isASendError excludes from send errors.
	 */
	public static final int KO_SKEBBYIN_NOT_YET_AUTHORIZED = 121;
	public static final int KO_SKEBBYIN_NOT_AUTHORIZED = 122;
	public static final int KO_SKEBBYIN_USERNAME_NOT_PRESENT = 123;
	public static final int KO_SKEBBYIN_PN_USERNAME_WRONG_ASSOCIATION = 124;
	public static final int KO_SKEBBYIN_GENERIC_ERROR = 125;
	public static final int KO_SKEBBYIN_WRONG_SENDER = 126;
	public static final int KO_SKEBBYIN_RECIPIENT_NO_BUZZ = 127;
	

	// -----------------------
	// --- Invite errors ---
	// -----------------------
	public static final int KO_INVITE_LIMIT_NUMBER_REACHED = 140;
	
	// --------------------------
	// --- Status Update errors ---
	// --------------------------
	public static final int KO_STATUS_UPDATE_AUTHORIZATIONS_MISSING = 153;
	
	// --------------------------------
	// --- Change password ID errors ---
	// --------------------------------
	public static final int KO_ACTIVATION_CODE_SMS_LIMIT_REACHED = 170;
	public static final int KO_ACTIVATION_CODE_WRONG = 171;
	public static final int KO_NO_VERIFICATION_CODE_FOUND = 172;
	
	// ----------------------------------
	// --- Ralbezo Payment SUB errors ----
	// ----------------------------------
	public static final int KO_EXPIRED_CARD = 183;
	public static final int KO_WRONG_SECURE_CODE = 182;
	public static final int KO_PURCHASE_DATA_NOT_VALID = 184;
	public static final int KO_USER_DATA_NEEDED = 185;
	public static final int KO_PURCHASE_GENERIC_ERROR = 186;
	
	// ----------------------------------
	// --- Ralbezo Payment errors ---
	// ----------------------------------
	public static final int KO_PAYMENT_SERVER_GENERIC_ERROR = 180;
	public static final int KO_CARD_NUMBER_NOT_VALID = 181;
	
	// ---------------------------------------
	// --- Ralbezo Pin errors ---
	// ----------------------------------------
	public static final int KO_PIN_ALREADY_USED = 191;
	public static final int KO_PIN_NO_MORE_ATTEMPTS = 192;
	public static final int KO_PIN_NOT_VALID = 190;
	public static final int KO_PIN_LENGTH_NOT_VALID = 193;
	
	// -------------------------------------------
	// --- Ralbezo Profile save errors ---
	// -------------------------------------------
	public static final int KO_PROFILE_ZIP_CODE_NOT_VALID = 210;
	
	
	// ---------------------------
	// --- RALBEZO SEND ERROR ----
	// ---------------------------
	public static final int KO_SERVICE_UNAVAILABLE = 1000;
	public static final int KO_RADIO_TURNED_OFF = 1001;


	// ----------------------------
	// --- SUCCESS CONSTANTS ---
	// ----------------------------
	public static final int OK_GENERIC =20;
	public static final int OK_CONNECTION_TEST =21;
	/**
	 * With OK_MAIL_SENT, one of only two codes that isASendError does not treat as an error.
	 * OK_GENERIC and the other success codes do count as errors there.
	 */
	public static final int OK_MESSAGE_SENT =22; 
	public static final int OK_MAIL_SENT =23; 
	public static final int OK_FIRST_SMS_FREE =24;
	public static final int OK_CAPTCHA =25;

	/**
	 * Raw text given to the last parse call. It is kept even when parsing fails or stops early.
	 */
	private String m_responseText;
	/**
	 * Decoded values of pairs whose names contain no '_', keyed by name. Empty values are never
	 * stored, and a later pair with the same name replaces the earlier value.
	 */
	private Hashtable<String, String> m_simpleVar = new Hashtable<String, String>();
	/**
	 * Arrays and structures, keyed by the part of the name before its first '_'. Neither table is
	 * cleared between parse calls, so a second call merges its pairs into the first call's
	 * results.
	 */
	private Hashtable<String, ProtocolObject> m_complexVar = new Hashtable<String, ProtocolObject>();
	/**
	 * Stays KO_NO_RESPONSE until a parse sets it from "r" or from its own checks, or until
	 * setResponseCode overrides it.
	 */
	private int m_resultCode = KO_NO_RESPONSE;

	/**
	 * Tag for the android.util.Log calls made while parsing, decoding the captcha and saving the
	 * gift count.
	 */
	private static String LOG_TAG = CopyOfServerResponse.class.getCanonicalName();

	/**
	 * This new parsing method search for the apparounce of '&'. The first word start from
	 * the beginning of the string and stops with the first incontered '&'. After that the word
	 * is parsed searching for the '=' character. The par is divieded in two parts:
	 * - value on the left of '=' is the name of the var
	 * - value on the right of '=' is the content of the var.
	 * This new method of parsing permits to managed the '&' and '=' character when the server
	 * sends a text message
	 *
	 * @param response the raw server response
	 */
	public void parseResponseNewProtocol(String response)
	{
		// Stored before any check, so getResponseText returns the input even for empty or
		// malformed replies.
		m_responseText = response;
		try {
			if(Util.isNullOrEmpty(response))
			{
				// Null or empty input only sets this code and leaves both tables untouched.
				m_resultCode = KO_NO_RESPONSE;
			}
			else
			{
				// divide the string from the apparounce of &
				// getting all the variables
				String[] keyAndValues = TextUtils.split(response, "&");
				// TextUtils.split keeps trailing empty pieces. For example, "r=20&" yields "r=20"
				// and "", and the empty piece later splits into zero parts and fails the two-part
				// test.
				if(keyAndValues.length != 0)
				{
					//------------------------------
					//--- for each variable read ---
					//-----------------------------
					for(int k=0; k<keyAndValues.length; k++)
					{
						// search the apparounce of = that divide the var from the value
						String[] keyAndValueToken = TextUtils.split(keyAndValues[k], "=");
						// if there is only the value and nothing more adn the = is missing
						if(keyAndValueToken.length != 2)
						{
							// Exactly one '=' is required. "a" gives one part, "a=b=c" gives
							// three, and "a=" gives two with an empty value. Returning here skips
							// checkResponseValidity, and any pairs read before this one stay in
							// the tables.
							m_resultCode = KO_COMMUNICATION_PROBLEMS;
							return; // do nothing more
						}
						else
						{
							// if it's a simple var
							if(keyAndValueToken[0].indexOf("_")== -1)
							{
								try{
									// A NumberFormatException from parsing the "r" value becomes
									// KO_COMMUNICATION_PROBLEMS. Other exceptions go to the outer
									// catch.
									manageSimpleVar(keyAndValueToken);
								}
								catch (NumberFormatException nfe)
								{
									// wrong response format
									m_resultCode = KO_COMMUNICATION_PROBLEMS;
									return; // do nothing more
								}
							}
							else
							{
								// Any '_' anywhere in the name makes the pair complex.
								// manageComplexVar then picks the kind from the name's last
								// character.
								manageComplexVar(keyAndValueToken);
							}
						}
					}
					// Runs only after every pair has parsed. It can replace the server's code when
					// an array is not well formed.
					checkResponseValidity();
				}
				else
				{
					m_resultCode = KO_COMMUNICATION_PROBLEMS;
				}
			}
		}
		catch (Exception ex)
		{
			// Unexpected exceptions are only logged. The result code keeps whatever value it had
			// when the exception was thrown, and the tables keep the pairs already added.
			Log.e(LOG_TAG, "Error parsing the server response", ex);
		}
	}
	
	/**
	 * Handles one pair whose name has no '_'. The "r" value must be an integer: "r=22" sets
	 * OK_MESSAGE_SENT, while "r=" or "r=ok" throws NumberFormatException to the caller. Any other
	 * name stores its decoded value, replacing an earlier value of the same name.
	 */
	private void manageSimpleVar(String[] keyAndValueToken) throws NumberFormatException
	{
		
		// if it's the result code
		if(keyAndValueToken[0].equals(RESPONSE_CODE_LABEL))
		{
			// The "r" pair never goes into the simple-value table, so getSimpleVar never contains
			// it.
			m_resultCode = Integer.parseInt(keyAndValueToken[1]);

		}
		else
		{
			// An empty value is ignored, so the name stays absent and the getters below see null
			// for it.
			if(!Util.isNullOrEmpty(keyAndValueToken[1]))
			{
				//-------------------------
				//--- standard var name ---
				//-------------------------
				// decode %xx char and UTF8 characters
				String decodedValue = Util.urlAndUTF8Decode(keyAndValueToken[1]);
				// The stored value is URL- and UTF-8-decoded, so readers of the table get plain
				// text rather than %xx sequences.
				m_simpleVar.put(keyAndValueToken[0], decodedValue);
			}
		}
	}
	
	/**
	 * Chooses the complex kind from the name's tail: a trailing '_' means an unindexed array
	 * ("list_=x"), a trailing digit means an indexed array of structures ("msg_text3=x"), and
	 * anything else means a plain structure ("user_name=x"). The name always contains '_' here, so
	 * it has at least one character.
	 */
	private void manageComplexVar(String[] keyAndValueToken)
	{
		//-----------------------------------------
		//--- COMPLEX NAMED VARIABLE AND VALUE ---
		//-----------------------------------------
		if(keyAndValueToken[0].endsWith("_"))
		{
			//-----------------------------------------
			//--- ARRAY OF SIMPLE VALUE WITHOUT KEY ---
			//-----------------------------------------
			// add the values to the array
			manageSimpleArrayValue(keyAndValueToken);
		}
		else
		{
			// get the last character of the variable name
			int lastChar = keyAndValueToken[0].charAt(keyAndValueToken[0].length()-1);

			// get the index of the '_' character
			int indexOfUnderscore = keyAndValueToken[0].indexOf("_");
			// check if the last character is a number
			if(('0' <= lastChar) && (lastChar <= '9'))
			{
				//------------------------------------------------
				//--- ARRAY OF STRUCTURE WITH INDEX IN KEY NAME ---
				//------------------------------------------------
				manageArrayOfStructure(keyAndValueToken, indexOfUnderscore);
			}
			else
			{
				//-----------------------
				//--- SIMPLE STRUCTURE --
				//-----------------------
				manageStructure(keyAndValueToken);
			}
		}
	}
	
	/**
	 * Splits a name like "msg_text12" into array "msg" (the part before the first '_'), field
	 * "text" (from that '_' up to the trailing digits) and index "12" (all trailing digits, kept
	 * as a string). Pairs with an empty field, such as "msg_12", or with an empty value are
	 * dropped. The array is created on first use, and every later pair with the same prefix adds
	 * to it.
	 */
	private void manageArrayOfStructure(String[] keyAndValueToken, int indexOfUnderscore)
	{
		// find the last number of the index in the key name
		int lengthOfKey = keyAndValueToken[0].length();

		// get the index in the array and the remaining pot
		String indexInArray = "";

		// k is declared outside the loop because, after the loop, k+1 marks where the field name
		// ends.
		int readChar;
		int k;
		// Walks back from the last character collecting digits. For "msg_text12" it prepends '2',
		// then '1', and stops at 't' with k=7, so the field spans positions 4 to 7.
		for(k=lengthOfKey-1; k>=0; k--)
		{
			// get the chat iterating from the ens to the first char
			readChar = keyAndValueToken[0].charAt(k);
			// if it's a number
			if(('0' <= readChar) && (readChar <= '9'))
			{
				// Prepending keeps the digits in their original order, so "12" is not read as
				// "21".
				indexInArray = (char)readChar+indexInArray;
			}
			else
			{
				// break the for
				break;
			}
		}

		if(indexInArray.equals(""))
		{
			// malformed response
		}
		else
		{
			// get the name of array
			String nameOfArrayOfStructure = keyAndValueToken[0].substring(0, indexOfUnderscore);
			// get the name of key in the structure
			String nameOfStructureVariable = keyAndValueToken[0].substring(indexOfUnderscore+1, k+1);

			// get the variable if exits
			Object arrayOfStructure = m_complexVar.get(nameOfArrayOfStructure);


			//-------------------------
			//--- check parameters ---
			//-------------------------
			if(Util.isNullOrEmpty(nameOfStructureVariable) || Util.isNullOrEmpty(keyAndValueToken[1]))
			{
				return; // do nothing more
			}
			else
			{
				// array veriable
				Array newArrayOfStructure = null;
				// if it's not present
				if(arrayOfStructure == null)
				{
					// Registered in the table before any value is added, so later indexed pairs
					// with the same prefix find and fill this same object.
					newArrayOfStructure = new Array();
					m_complexVar.put(nameOfArrayOfStructure, newArrayOfStructure);
				}
				else
				{
					newArrayOfStructure = (Array)arrayOfStructure;
				}

				// decode %xx char and UTF8 characters
				String decodedValue = Util.urlAndUTF8Decode(keyAndValueToken[1]);
				//------------------------------------------
				//--- ADD A VALUE TO ARRAY OF STRUCTURES ---
				//------------------------------------------
				newArrayOfStructure.addValueForAStructure(indexInArray, nameOfStructureVariable, decodedValue);
			}
		}
	}
	
	/**
	 * Stores "user_name=Bob" as field "name" of structure "user". Only the first '_' splits, so
	 * "user_home_city" gives field "home_city". An empty value is dropped before any structure is
	 * created. If the name already belongs to an Array, the value is ignored, because only
	 * Structure entries are filled.
	 */
	private void manageStructure(String[] keyAndValueToken)
	{
		// get the index of the '_' character
		int indexOfUnderscore = keyAndValueToken[0].indexOf("_");

		// get the name of array
		String nameOfStructure = keyAndValueToken[0].substring(0, indexOfUnderscore);
		// get the name of key in the structure
		String nameOfVariable = keyAndValueToken[0].substring(indexOfUnderscore+1);

		// get the variable if exits
		Object complexObject = m_complexVar.get(nameOfStructure);

		if(Util.isNullOrEmpty(keyAndValueToken[1]))
		{
			return; // do nothing tmore
		}
		else
		{
			// decode %xx char and UTF8 characters
			String decodedValue = Util.urlAndUTF8Decode(keyAndValueToken[1]);

			//------------------------
			//--- ADD A STRUCTURE ---
			//------------------------

			if(complexObject == null)
			{
				// create the structure
				Structure structure = new Structure();
				// add it to the complex messages
				m_complexVar.put(nameOfStructure, structure);

				// add the value precedently parsed
				structure.addVariableAndValue(nameOfVariable, decodedValue);
			}
			else if(complexObject instanceof Structure)
			{
				// add the value that comes from the structure
				((Structure)complexObject).addVariableAndValue(nameOfVariable, decodedValue);
			}
		}
	}
	
	/**
	 * Strips the trailing '_' to get the array name, so "list_=a&list_=b" appends "a" and then "b"
	 * to one Array, in reply order. A bare "_" name or an empty value is dropped. Values are
	 * ignored if the name already holds a Structure.
	 */
	private void manageSimpleArrayValue(String[] keyAndValueToken)
	{
		// get the name array
		String nameOfArray = keyAndValueToken[0].substring(0, keyAndValueToken[0].length()-1);
		// get the variable if exits
		Object complexObject = m_complexVar.get(nameOfArray);

		//-------------------------
		//--- check parameters ---
		//-------------------------
		if(Util.isNullOrEmpty(nameOfArray) || Util.isNullOrEmpty(keyAndValueToken[1]))
		{
			return; // do nothing more
		}
		else
		{

			// if it's not present
			if(complexObject == null)
			{
				// create the array
				Array array = new Array();
				// decode %xx char and UTF8 characters
				String decodedValue = Util.urlAndUTF8Decode(keyAndValueToken[1]);

				// add a new value
				array.addNewValue(decodedValue);
				// put it in the complex var
				m_complexVar.put(nameOfArray, array);
			}
			else if(complexObject instanceof Array)
			{
				// decode %xx char and UTF8 characters
				String decodedValue = Util.urlAndUTF8Decode(keyAndValueToken[1]);
				// add a new value
				((Array)complexObject).addNewValue(decodedValue);
			}
		}
	}

	/**
	 * Returns the server's "r" code, a code set by the parser such as KO_COMMUNICATION_PROBLEMS,
	 * or KO_NO_RESPONSE if nothing set it.
	 */
	public int getResponseCode()
	{
		return m_resultCode;
	}

	/**
	 * Lets callers record a local failure code, which getErrorMessage can then translate without
	 * any parse.
	 */
	public void setResponseCode(int responseCode)
	{
		m_resultCode = responseCode;
	}

	/**
	 * Every code other than OK_MESSAGE_SENT, OK_MAIL_SENT and 121 counts as a send error,
	 * including OK_GENERIC and the initial KO_NO_RESPONSE.
	 */
	public boolean isASendError()
	{
		// 121 is not considered a send error
		return (m_resultCode != OK_MESSAGE_SENT && m_resultCode != OK_MAIL_SENT && m_resultCode != 121);
	}

	public String getErrorMessage(String[] stringsToAppend)
	{
		// stringsToAppend is used as format arguments only by the codes that need them.
		// KO_USERNAME_NOT_AVAILABLE requires a non-null array here.
		return getErrorStringFromCode(getResponseCode(), stringsToAppend);
	}

	/**
	 * Needs the context from RalbezoContextFactory. Any code not listed below, including all OK
	 * codes, maps to the unexpected-error text.
	 */
	public static String getErrorStringFromCode(int errorCode, String[] stringsToAppend)
	{
		String showResult;
		switch(errorCode){
		// Returns the same text as the default branch.
		case KO_GENERIC_ERROR:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_unexpected_error);
			break;
		case KO_CONNECTION:
		// Both connection and send-data failures get one shared message.
		case KO_SEND_DATA:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_connection);
			break;
		case KO_AUTHORIZATION:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_authorizations);
			break;
		case KO_CAPTCHA_GENERIC_ERROR:
		// A generic captcha error and a wrong captcha code both produce the wrong-image-code text.
		case KO_CAPTCHA_WRONG_CODE:	
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_image_code_not_correct);
			break;
		case KO_CAPTCHA_TIMEOUT:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_image_timeout);
			break;
		case KO_CAPTCHA_MAX_TRIES:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_image_attempts);
			break;
		case KO_SERVER_DOWN:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_server_down);
			break;
		case KO_NO_RESPONSE:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_no_response);
			break;
		case KO_COMMUNICATION_PROBLEMS:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_communication_problem);
			break;
		case KO_WRONG_INPUT:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_incorrect_input);
			break;
		case KO_RECIPIENT_NOT_VALID:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_number_not_valid);
			break;
		case KO_RECIPIENT_INTERNATIONAL:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_international_number);
			break;
		case KO_TEXT_TOO_LONG:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_text_too_long);
			break;
		case KO_RALBEZO_WRONG_USER_OR_PASS:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_wrong_ralbezo_username_or_pass);
			break;
		case KO_SERVICE_WRONG_USER_OR_PASS:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_user_or_pass_wrong);
			break;
		case KO_SERVICE_INCOMPLETE_REGISTRATION:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_incomplete_subscription);
			break;
		case KO_SERVICE_MISS_AT_IN_USER:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_at_missed_in_user);
			break;
		case KO_SERVICE_WRONG_EMAIL:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_wrong_email);
			break;
		case KO_FREE_MESSAGE_LEFT:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_exhaust_free_message);
			break;
		case KO_FREE_CREDIT_LEFT:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_insufficient_credit);
			break;
		case KO_RECIPIENT_NOT_VODAFONE:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_recipient_not_vodafone);
			break;
		case KO_WRONG_VODAFONE_SENDER:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_vodafone_fromnumber);
			break;
		case KO_WRONG_VODAFONE_BM:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_vodafone_bm_fromnumber);
			break;
		case KO_RECIPIENT_NOT_TIM:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_number_not_tim);
			break;
		case KO_MAX_SMS_RECIPIENT:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_max_sms_recipient);
			break;
		case KO_USERNAME_TOO_SHORT:
			showResult = RalbezoContextFactory.getContext().getString(R.string.err_username_less_than_3);
			break;
		case KO_PASSWORD_TOO_SHORT:
			showResult = RalbezoContextFactory.getContext().getString(R.string.err_pass_less_than_5);
			break;
		case KO_PASSWORD_EQUAL_USERNAME:
			showResult = RalbezoContextFactory.getContext().getString(R.string.err_username_password_equal);
			break;
		case KO_PASSWORD_TOO_SIMPLE:
			showResult = RalbezoContextFactory.getContext().getString(R.string.err_password_too_simple);
			break;
		case KO_SERVICE_DOWN:
		// A service that is down and a service that is no longer available share one message.
		case KO_SERVICE_NOT_MORE_AVAILABLE:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_service_down);
			break;
		case KO_TEMPORARY_FAILURE:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_temporary_failure);
			break;
		case KO_OLD_VERSION:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_old_version);
			break;
		case KO_MAINTENANCE:
			// The forum URL resource is formatted into the maintenance text as its argument.
			String forum = RalbezoContextFactory.getContext().getString(R.string.url_forum);
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_manteinance, forum);
			break;
		case KO_FREE_END:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_free_period_ended);
			break;
		case KO_USER_BANNED:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_banned);
			break;
		case KO_SKEBBYOUT_MAINTENANCE:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_payment_manteinance);
			break;
		case KO_ORDER_BLOCKED:
			// Blocked orders and ended contracts both format the info mail resource into their
			// message.
			String billingInfoMail = RalbezoContextFactory.getContext().getString(R.string.info_mail);
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_billing_suspended, billingInfoMail);
			break;
		case KO_CONTRACT_RECESS:
			String mexAutozonePrefix = RalbezoContextFactory.getContext().getString(R.string.info_mail);
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_contract_ended, mexAutozonePrefix);
			break;
		case KO_USER_BANNED_SMS_RALBEZO:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_banned_sms_ralbezo);
			break;
		case KO_MESSAGES_NEVER_BOUGHT:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_ralbezo_credits_never_bought_1);
			break;
		case KO_NO_MESSAGE_LEFT:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_ralbezo_credit_exhaust);
			break;
		case KO_SERVICE_TESTING:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_service_in_testing);
			break;
		case KO_NUMBER_NOT_VALID:
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_number_not_valid);
			break;
		case KO_NUMBER_ALREADY_ASSOCIATED:
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_number_already_associated);
			break;
		case KO_SESSION_ID_PHONE_NOT_VALID:
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_session_id_not_valid);
			break;
		case KO_REG_INCOMPLETE_PN_REQUIRED:
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_reg_incomplete_phone_required);
			break;
		case KO_SENDER_NOT_SETTED:
			// Two resource strings fill the format's placeholders in this order: the general SMS
			// label, then the site text.
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_pers_sender_not_setted, RalbezoContextFactory.getContext().getString(R.string.easy_sms_general_label), RalbezoContextFactory.getContext().getString(R.string.about_site));
			break;
		case KO_SENDER_NOT_VERIFIED:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_pers_sender_not_verified, RalbezoContextFactory.getContext().getString(R.string.easy_sms_general_label), RalbezoContextFactory.getContext().getString(R.string.about_site));
			break;
		case KO_REG_EMAIL_ALREADY_REGISTERED:
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_reg_email_already_associated);
			break;
		case KO_USERNAME_NOT_AVAILABLE:
			// Precondition: stringsToAppend must be non-null with at least one element, because
			// index 0 is read without a check.
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_username_not_available, stringsToAppend[0]);
			break;
		case KO_USERNAME_NOT_VALID:
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_username_not_valid);
			break;
		case KO_EMAIL_NOT_VALID:
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_email_not_valid);
			break;
		case KO_CREDIT_MOVING_NOT_ENOUGH_MONEY:
			// The message is built from two parts, and the second part is added only when
			// stringsToAppend and its first element are non-null. With {"50"}, the second part is
			// formatted with "50 " plus the currency label, and a final "." follows. With null,
			// the result is the first part followed directly by ".".
			String currencyError = "";
			String cLimit = "";
			if(stringsToAppend != null && stringsToAppend[0] != null){
				cLimit = stringsToAppend[0];
				String cCurr = RalbezoContextFactory.getContext().getString(R.string.credit_move_currency);
				currencyError = RalbezoContextFactory.getContext().getString(R.string.ko_credit_moving_not_enough_money_2, (cLimit + " " + cCurr));
			}
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_credit_moving_not_enough_money_1) + currencyError + ".";
			break;

		case KO_STATUS_UPDATE_AUTHORIZATIONS_MISSING:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_status_update_authorizations_missing);
			break;

		case KO_INVITE_LIMIT_NUMBER_REACHED:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_invite_sms_limit_reached);
			break;
		case KO_ACTIVATION_CODE_SMS_LIMIT_REACHED:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_tmp_password_too_many_sms);
			break;
		case KO_ACTIVATION_CODE_WRONG:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_tmp_password);
			break;
		case KO_NO_VERIFICATION_CODE_FOUND:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_no_verification_code_found);
			break;

		case KO_SKEBBYIN_GENERIC_ERROR:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_ralbezo_in_generic_error);
			break;
		case KO_SKEBBYIN_NUMBER_NOT_PRESENT:
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_skebbyin_number_not_present);
			break;
		case KO_SKEBBYIN_NOT_YET_AUTHORIZED:
			// This case and the two other ralbezo_in_name cases format that name into their
			// message.
			String skein_name = RalbezoContextFactory.getContext().getString(R.string.ralbezo_in_name);
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_ralbezo_in_not_yet_authorized, skein_name);
			break;
		case KO_SKEBBYIN_WRONG_SENDER:
			String skein_name2 = RalbezoContextFactory.getContext().getString(R.string.ralbezo_in_name);
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_ralbezo_in_sender_not_verified, skein_name2);
			break;
		case KO_SKEBBYIN_RECIPIENT_NO_BUZZ:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_ralbezo_in_message_sent_without_buzz);
			break;
		case KO_SKEBBYIN_NOT_AUTHORIZED:
			String skein_name3 = RalbezoContextFactory.getContext().getString(R.string.ralbezo_in_name);
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_ralbezo_in_not_authorized, skein_name3);
			break;
		case KO_SKEBBYIN_USERNAME_NOT_PRESENT:
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_skebbyin_username_not_present);
			break;
		case KO_SKEBBYIN_PN_USERNAME_WRONG_ASSOCIATION:
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_skebbyin_pn_username_wrong_association);
			break;

		case KO_WRONG_COMMAND:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_command_not_valid);
			break;
		case KO_PROFILE_ZIP_CODE_NOT_VALID:
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_profile_zip_code_not_valid);
			break;
		case KO_SERVICE_UNAVAILABLE:
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_service_unavailable);
			break;
		case KO_ERROR_CREATING_REQUEST:
			showResult = RalbezoContextFactory.getContext().getString(R.string.error_request_data);
			break;
		case KO_RADIO_TURNED_OFF:
			showResult = RalbezoContextFactory.getContext().getString(R.string.ko_radio_turned_off);
			break;
		default:
			showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_unexpected_error);
			break;
		}
		return showResult;
	}

	public Hashtable<String, String> getSimpleVar()
	{
		// Returns the live table, not a copy, so a caller's changes affect the flag methods below
		// and checkForGiftMessageAlert.
		return m_simpleVar;
	}

	public Hashtable<String, ProtocolObject> getComplexVar()
	{
		// Also the live table. Every entry this class puts into it is an Array or a Structure.
		return m_complexVar;
	}

	public String getResponseText()
	{
		return m_responseText;
	}

	/**
	 * Marks the response as a communication problem if any array is not well formed
	 */
	private void checkResponseValidity()
	{
		if(m_complexVar != null)
		{
			// Checks each entry's value and stops at the first Array that is not well formed.
			// Structure entries are not checked.
			Enumeration<String> e = m_complexVar.keys();
			while(e.hasMoreElements())
			{
				Object complexObject = m_complexVar.get(e.nextElement());
				if(complexObject instanceof Array)
				{
					if(((Array)complexObject).isWellFormed() == false)
					{
						m_resultCode = KO_COMMUNICATION_PROBLEMS;
						return;
					}
				}
			}
		}

		return;
	}


	public boolean newVersionAvailable()
	{
		// Any non-empty "u" value other than "0" after trimming means an update. " 2 " returns
		// true, "0 " returns false, and a missing value returns false.
		String updateAppVar = m_simpleVar.get("u");

		if(Util.isNullOrEmpty(updateAppVar))
			return false;
		else
			return (updateAppVar.trim().equals("0") == false);
	}

	public boolean sitePromotionAvailable()
	{
		// Only a value that is exactly "1" after trimming counts, so "2" or "true" return false.
		String sitePromotionvar = m_simpleVar.get("s");
		return !Util.isNullOrEmpty(sitePromotionvar) && sitePromotionvar.trim().equals("1"); 
	}

	public boolean personalPromotionAvailable()
	{
		// Same rule as sitePromotionAvailable, applied to the "p" value.
		String personalPromotionVar = m_simpleVar.get("p");
		return !Util.isNullOrEmpty(personalPromotionVar) && personalPromotionVar.trim().equals("1"); 
	}

	/**
	 * Return the decoded bytes of the captcha image
	 * @return the decoded image bytes
	 * @exception RalbezoException if the image is missing or cannot be decoded
	 */
	public byte[] getCaptchaImage() throws RalbezoException
	{
		// The catch covers the whole block, so a missing or empty "i" value, or a decoding
		// failure, ends as a RalbezoException with a fixed message after being logged.
		try
		{
			// manageSimpleVar has already URL- and UTF-8-decoded this value before the Base64
			// step.
			String imageBytes = m_simpleVar.get("i");
			byte[] decoded = Base64.decode(imageBytes);
			if(decoded == null || decoded.length == 0)
			{
				throw new RalbezoException("The returned decoded byte string is empty");
			}
			else
			{
				return decoded;
			}
		}
		catch(Exception ex)
		{
			Log.e(LOG_TAG, ex.getMessage(), ex);
			throw new RalbezoException("Decoding of image failed");
		}
	}
	
	public String getAsyncCommand()
	{
		String asyncCommand = null;
		if(m_simpleVar != null)
		{
			// Null when the reply had no "a" pair or when its value was empty, because empty
			// values are never stored.
			asyncCommand = m_simpleVar.get("a");
		}
		return asyncCommand;
	}

	/**
	 * Check g param in the response and save its value as the number of free gift messages
	 * if the parameter is present, or save 0 if the param is missing
	 */
	public void checkForGiftMessageAlert()
	{
		Hashtable<String, String> response = this.getSimpleVar();
		if(response != null)
		{
			// A missing "g" pair resets the stored count to 0, so each reply passed to this method
			// sets the count anew.
			String giftNumber = response.get("g");
			if(giftNumber != null)
			{
				try {
					// A non-numeric value is logged and leaves the saved "gm" preference
					// unchanged.
					int gift = Integer.parseInt(giftNumber);
					RalbezoPreferences.saveIntPreference(RalbezoContextFactory.getContext(), "gm", gift);	
				} catch (Exception ex) {
					Log.e(LOG_TAG, ex.getMessage(), ex);
				}
			}
			else
			{
				// Runs on every call without "g", even when the previous reply had set a positive
				// count.
				RalbezoPreferences.saveIntPreference(RalbezoContextFactory.getContext(), "gm", 0);
			}
		}
	}
}
