/*
 * Builds the request bodies the client sends to its server as flat strings of variable and value
 * pairs joined by separator constants, with each pair's value passed through Util.utf8AndEncode.
 * Most builders start from getFixedStringBuffer, which writes a shared header of request id,
 * client, version, language, stored session id and action. Many then append the stored username
 * and a Util.cipher form of the stored password, followed by the request fields. The result is
 * wrapped in a BasePayloadObject together with its action name and a host read from preferences. A
 * few builders return plain strings instead, either ciphered whole or starting with a stored code
 * and a space. Arrays of contacts, services or settings are flattened by
 * addStructureArrayToPayload into indexed variable names taken from each element's
 * getDataForProtocolStructure table.
 */
package com.ralbezo.connection;

import com.ralbezo.RalbezoActivity;
import com.ralbezo.db.RalbezoPreferences;
import com.ralbezo.structure.AntiSpamSetting;
import com.ralbezo.structure.Contact;
import com.ralbezo.structure.PIMContact;
import com.ralbezo.structure.StatusUpdateService;
import com.ralbezo.structure.VerifiedNumber;
import com.ralbezo.util.RequestId;
import com.ralbezo.util.RalbezoContextFactory;
import com.ralbezo.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds only static members: constant names used as protocol variables, action names and
 * preference keys, plus the builders that combine them. The builders read preferences when they
 * are called rather than caching them.
 */
public class PacketsFactory {
	/**
	 * A builder that takes one of these action names usually writes it under ACTION_VARIABLE_LABEL
	 * and passes the same constant as the first BasePayloadObject argument, so the packet text and
	 * its wrapper name the same action.
	 */
	public static final String NEW_MESSAGE_PRESENT_PING_ACTION = "";
	public static final String PHONE_REGISTRATION_ACTION = "";
	public static final String OLD_NUMBER_VERIFICATION_ACTION = "";
	public static final String FORGOT_PASSWORD_REQUEST_ACTION = "";
	public static final String CHANGE_PWD_MAIL_FOR_CODE = "";
	public static final String CHANGE_PASSWORD_VERIFICATION_CODE_ACTION = "";
	public static final String NEW_CAPTCHA_ACTION = "";
	public static final String CHANGE_PASSWORD_ACTION = "";
	public static final String CHANGE_PASSWORD_SMS_ACTION = "";
	public static final String REGISTRATION_ACTION = "";
	/**
	 * Has three roles below. It is the variable that carries the username in
	 * getPacketForRegistration, and the preference key from which many authenticated builders read
	 * the stored username. It is also the second Util.cipher argument for the password in
	 * getPacketForRegistration and getPacketForPhoneRegistration.
	 */
	public static final String REGISTRATION_USERNAME_PHONE = "";
	public static final String REGISTRATION_EMAIL_LABEL = "";
	public static final String REGISTRATION_PREREGISTRATION_FLAG = "";
	public static final String REGISTRATION_INVITING_USER = "";
	public static final String SEND_MESSAGE_ACTION = "";
	public static final String CHECK_SMS_ACTION = "";
	public static final String VERIFY_NUMBER_SMS_FLAG = "";
	public static final String CHECK_SMS_NEW_REG_FLAG = "";
	
	public static final String LOGIN_ACTION = "";
	public static final String TMP_USERNAME = "";
	public static final String TMP_PWD_REQUEST = "";
	public static final String TMP_PWD_CONFIRMATION_ACTION = "";
	public static final String VERIFIED_NUMER_REQ_ACTION = "";
	public static final String VERIFIED_NUMER_CFG_ACTION = "";
	public static final String CONNECTION_TEST_ACTION = "";
	public static final String ENCRYPTION_ACTION = "";
	
    public static final String RALBEZO_IN_NEW_VERSION_AVAILABLE = "";
    public static final String NEW_MESSAGE_PRESENT_NUMBER = "";
    public static final String RALBEZO_IN_AUTH_STRUCTURE_ARRAY = "";
    public static final String RALBEZO_IN_AUTH_RESULT_STRUCTURE_LABEL = "";
    public static final String RALBEZO_IN_MSG_STRUCTURE_ARRAY = "";
    public static final String RALBEZO_IN_MSG_USERNAME = "";
    public static final String RALBEZO_IN_MSG_PHONE = "";
    public static final String RALBEZO_IN_MSG_TEXT = "";
    public static final String RALBEZO_IN_MSG_TIMESTAMP = "";
    public static final String RALBEZO_IN_MSG_IMAGE = "";
    public static final String RALBEZO_IN_MSG_IMAGE_LINK = "";
    public static final String RALBEZO_IN_MSG_PERS_SENDER = "";
    public static final String RALBEZO_IN_ADV_TEXT = "";
    public static final String RALBEZO_IN_ADV_TEXT_POSITION = "";

    public static final int FORGOTTEN_PASSWORD_INDEX = 2;
    public static final int REGISTRATION_REQUEST_INDEX = 1;
    public static final int OLD_USERS_REG_COMPLETION = 3;
    public static final int USER_INFO_TYPE_CREDIT = 2;
    
	public static final String UP_MSG_BUZZES_NUMBER = "";
	public static final String UP_AUTH_BUZZES_NUMBER = "";
	public static final String UP_STATUS_UPDATE_VARIABLE_LABEL = "";
	public static final String UP_SERVICES_VARIABLE_LABEL = "";
	public static final String UP_SERVICE_ID = "";
    public static final String UP_SERVICE_NAME = "";
    public static final String UP_SERVICE_DESCRIPTION = "";
    public static final String UP_SERVICE_MAXTEXTLENGTH = "";
    public static final String UP_SERVICE_IMAGE_MAX_SIZE = "";
    public static final String UP_SERVICE_SMS_COST = "";
    public static final String UP_SERVICE_CAPTCHALENGTH = "";
    public static final String UP_SERVICE_NUMERIC_USERNAME = "";
    public static final String UP_SERVICE_CAPTCHACASESENSITIVE = "";
    public static final String UP_SERVICE_SIGNIN = "";
    public static final String UP_SERVICE_CREDENTIALS_REQUIRED = "";
    public static final String UP_SERVICE_UPDATE_STATUS_IMAGE_LINK_LENGTH = "";
    public static final String UP_SERVICE_FIRST_MESSAGE_LIMIT = "";
    public static final String UP_SERVICE_FURTHER_MESSAGE_LIMIT = "";
    public static final String UP_SERVICE_ALWAYS_IN_THE_LIST = "";
    public static final String UP_SERVICE_SMS_IMAGE_SUPPORT = "";
    public static final String UP_SERVICE_SUPPORTS_ONLY_ITALIAN = "";
    public static final String UP_SERVICE_ORDER = "";
    
	public static final String CREDIT_MOVE_USERNAME = "";
    public static final String CREDIT_AMOUNT_LABEL = "";
    public static final String CREDIT_REQUEST_ACTION = "";
    public static final String MOVE_CREDIT_ACTION = "";
    public static final String CHECK_NEW_VERSION_ACTION = "";
    public static final String CREDIT_AVIALABLE_CREDIT = "";
    public static final String CREDIT_RESPONSE_TEXT = "";
    
    public static final String UP_GIFT_FOR_FRIEND_SUBSCRIPTION = "";
    
    public static final String UP_CREDIT_CARD_DATA_INDEX = "";
    public static final String UP_CREDIT_CARD_DATA_NAME = "";
    public static final String UP_CREDIT_CARD_DATA_STRUCTURE = "";
    public static final String UP_PURCHASE_DATA_AMOUNT = "";
    public static final String UP_PURCHASE_DATA_LABEL = "";
    public static final String UP_PURCHASE_DATA_STRUCTURE = "";
    
    public static final String UPDATE_APPLICATION_ACTION = "";
	/**
	 * Preference key for the host that most payloads are sent to; a built-in fallback host is used
	 * when it is unset. The same constant is also the second Util.cipher argument for the stored
	 * password in many builders.
	 */
	public static final String UP_DEFAULT_DOMAIN_VARIABLE = "";
	/**
	 * Preference key for the host used by getPacketForCaptcha, getPacketForNewImage and
	 * getPacketForAsyncLogin; the async login uses a different built-in fallback than the two
	 * captcha builders.
	 */
	public static final String UP_ASYNC_DOMAIN_VARIABLE = "";
	public static final String UP_FREESVCS_DOMAIN_VARIABLE = "";
	public static final String UP_CLASSIC_COST = "";
	public static final String UP_BASIC_COST = "";
	public static final String UP_POPUP_TEXTS = "";
	public static final String UP_SPECIAL_SERVICE_PHONES_LABEL = "";
	public static final String UP_SPECIAL_SERVICE_TYPE = "";
	public static final String UP_SPECIAL_SERVICE_PHONES_NUMBER = "";
	public static final String UP_SPECIAL_SERVICE_SAVE_IN_WIZARD = "";
	public static final String UP_SPECIAL_SERVICE_PHONES_STRUCTURE = "";
	public static final String UP_UPDATE_ID = "";
	public static final String UP_NUMBER_FOR_PASSWORD_VARIABLE = "";
	public static final String NUMBER_FOR_ASSOCIATE_NEW_NUMBER = "";
	public static final String UP_ITALIAN_PREFIXES_ARRAY_VARIABLE = "";
	public static final String UP_SMS_CODE = "";

	public static final String BUY_CREDIT_ACTION = "";
    public static final String BUY_CREDIT_BY_PIN_ACTION = "";
	public static final String BUY_CREDIT_CARD_OWNER_LABEL = "";
	public static final String BUY_CREDIT_CARD_TYPE_LABEL = "";
	public static final String BUY_CREDIT_CARD_NUMBER_LABEL = "";
	public static final String BUY_CREDIT_EXPIRY_MONTH_LABEL = "";
	public static final String BUY_CREDIT_EXPIRY_YEAR_LABEL = "";
	public static final String BUY_CREDIT_CVV2_LABEL = "";
	public static final String BUY_CREDIT_PIN_LABEL = "";
	public static final String BUY_CREDIT_AMOUNT_LABEL = "";
	public static final String BUY_CREDIT_NEW_CREDIT = "";
	public static final String BUY_CREDIT_RESPONSE_AMOUNT_LABEL = "";
	public static final String BUY_CREDIT_UPDATE_DATA_ACTION = "";

	public static final String USER_INFO_RETRIVE_ACTION = "";
	public static final String USER_INFO_MODIFY_ACTION = "";
	public static final String USER_SUBSCRIPTION_STATUS_ACTION = "";
	
	public static final String USER_INFO_INFO_TYPE = "";
	public static final String USER_BOUGHT_CREDIT_VARIABLE_LABEL = "";
	public static final String BUZZES_LABEL = "";
	public static final String USER_INFO_BOUGHT_CREDIT = "";

	public static final String USER_INFO_GENDER = "";
	public static final String USER_INFO_BIRTHDAY_DAY = "";
	public static final String USER_INFO_BIRTHDAY_MONTH = "";
	public static final String USER_INFO_BIRTHDAY_YEAR = "";
	public static final String USER_INFO_MODIFY_ZIP = "";
	public static final String USER_INFO_RESP_ZIP = "";
	
    
    public static final String STATUS_UPDATE_SERVICES_STRUCTURE = "";
    public static final String STATUS_UPDATE_ID = "";
    public static final String STATUS_UPDATE_NAME = "";
    public static final String STATUS_UPDATE_DESCRIPTION = "";
    public static final String STATUS_UPDATE_MAX_LENGHT = "";
    public static final String STATUS_UPDATE_IMG_LENGHT = "";
    public static final String STATUS_UPDATE_LINK_LENGHT = "";
    public static final String STATUS_UPDATE_POSITION = "";
    public static final String STATUS_UPDATE_LABEL = "";
    
    public static final String STATUS_UPDATE_ACTION = "";
    public static final String STATUS_UPDATE_SVC_RESULT = "";
    public static final String STATUS_UPDATE_USERNAME = "";
    public static final String STATUS_UPDATE_PASSWORD = "";
    public static final String STATUS_UPDATE_SERVICE_ID = "";
    public static final String STATUS_UPDATE_SHOW_EVEN_NOT_CONF = "";
    public static final String STATUS_UPDATE_CREDENTIAL_REQUIRED = "";
    public static final String STATUS_UPDATE_TEXT = "";
    public static final String STATUS_UPDATE_IMAGE = "";
    
    /**
     * Written by addVarAndValue between a variable name and its encoded value.
     */
    public static final String RESPONSE_TEXT = "";
    /**
     * Separator that addVarAndValue puts before every pair except the first in a buffer;
     * addCloseConnectionVariable and addPacketIntegrityControlVariable also append it to a
     * finished request.
     */
    public static final String PACKET_LABEL = "";
    public static final String ANTISPAM_ACTION = "";
    public static final String ANTISPAM_USERNAME = "";
    public static final String ANTISPAM_SENDER_TYPE_KEY = "";
    public static final String ANTISPAM_SENDER_TYPE_VALUE = "";
    public static final String ANTISPAM_ACTION_LABEL = "";
    public static final String ANTISPAM_PHONE_NUMBER = "";
    public static final String ANTISPAM_STRUCTURE = "";

    public static final String ANALYZE_ADDRESS_BOOK_ACTION = "";
    public static final String ANALYZE_AB_CONTACT_STRUCTURE_LABEL = "";
    public static final String ANALYZE_AB_CONTACT_NAME_LABEL = "";
    /**
     * Delimiter that serializeVariablesToStringBufProtocol writes after the structure label and
     * again after each element key when it builds indexed variable names.
     */
    public static final String ANALYZE_AB_CONTACT_SURNAME_LABEL = "";
    /**
     * Delimiter that serializeVariablesToStringBufProtocol writes between the element index and
     * the element key.
     */
    public static final String ANALYZE_AB_CONTACT_NUMBER_LABEL = "";
    public static final String ANALYZE_AB_SAVE_ON_SERVER = "";
    public static final String ANALYZE_AB_OPERATOR_VARIABLE_LABEL = "";
    public static final String VERIFIED_NUMBER_DEFAULT_SENDER_RALBEZO_IN = "";
    public static final String VERIFIED_NUMBER_DEFAULT_SENDER_EASY = "";
    public static final String ANALYZE_AB_SKEBBYIN_VARIABLE_LABEL = "";
    public static final String VERIFIED_NUMBER_ATTEMPTS = "";
    
    public static final String VERIFIED_NUMBER_PHONE_VARIABLE_LABEL = "";
    public static final String VERIFIED_NUMBER_PHONE_STRUCTURE_VARIABLE_LABEL = "";
    public static final String VERIFIED_NUMBER_TYPE_OF_NOTIFICATION = "";
    public static final String VERIFIED_NUMBER_BUZZ_SETTINGS_LABEL = "";
    public static final String VERIFIED_NUMBER_RALBEZO_IN_BELONGING_LABEL = "";

    public static final String INVITE_FRIEND_ACTION = "";
    public static final String INVITE_MESSAGE_TYPE = "";
    public static final String INVITE_SENDER_LABEL = "";
    public static final String INVITE_RECIPIENT_STRUCTURE_LABEL = "";
    public static final String INVITE_RECIPIENT_NAME_LABEL = "";
    public static final String INVITE_RECIPIENT_NUMBER_LABEL = "";
    public static final String INVITE_FRIEND_RESULTS = "";
    public static final String INVITE_MESSAGE_RESPONSE_ARRAY_LABEL = "";
    
    public static final String TMP_PASSWORD_REQUEST_CHANGE_VARIABLE_LABEL = "";
    public static final String TMP_PASSWORD_REQUEST_FLAG_VARIABLE_LABEL = "";
    public static final String TMP_PWD_VARIABLE_LABEL = "";
    
    public static final String CREDIT_USERNAME_VARIABLE_LABEL = "";
    public static final String CREDIT_PHONE_VARIABLE_LABEL = "";
    public static final String CREDIT_CURRENCY_VARIABLE_LABEL = "";
    
    public static final String RALBEZO_USERNAME_VARIABLE_LABEL = "";
    public static final String RALBEZO_PASSWORD_VARIABLE_LABEL = "";
    public static final String RALBEZO_PHONE_VARIABLE_LABEL = "";
    public static final String CLIENT_VARIABLE_LABEL = "";
    public static final String REQUEST_ID_VARIABLE_LABEL = "";
    public static final String SESSION_ID_VARIABLE_LABEL = "";
    public static final String CAPTCHA_IMAGE_VARIABLE_LABEL = "";
    public static final String PLATFORM_VARIABLE_LABEL = "";
    public static final String PROFILE_VARIABLE_LABEL = "";
    public static final String WIDTH_VARIABLE_LABEL = "";
    public static final String LANGUAGE_VARIABLE_LABEL = "";
    public static final String VERSION_VARIABLE_LABEL = "";
    
    public static final String LAST_RCVD_AUTH_VARIABLE_LABEL = "";
    public static final String PENDING_RALBEZO_IN_AUTH_VARIABLE_LABEL = "";
    public static final String LAST_RCVD_MSG_VARIABLE_LABEL = "";
    public static final String PENDING_RALBEZO_IN_MSG_VARIABLE_LABEL = "";
    public static final String VIRAL_POPUP_VARIABLE_LABEL = "";
    public static final String SITE_PROMOTION_VARIABLE_LABEL = "";
    public static final String PERSONAL_PROMOTION_VARIABLE_LABEL = "";
    public static final String POLLING_VARIABLE_LABEL = "";

    public static final String APP_UPDTE_PURCHASE_DATA_VARIABLE_LABEL = "";
    public static final String UPDATE_APP_VARIABLE_LABEL = "";
    public static final String DOWNLOAD_SOURCE_VARIABLE_LABEL = "";
    public static final String APP_FIRST_UPDATE_VARIABLE_LABEL = "";
    
    /**
     * Preference key for the code that starts the string packets built by
     * getPacketForPhoneRegistration, getPacketForPhoneNumberVerification and
     * getTextForNumberVerificationOldMethod.
     */
    public static final String SMSC_VARIABLE_LABEL = "";
    public static final String SMS_COST_VARIABLE_LABEL = "";
    public static final String SMS_CURRENCY_VARIABLE_LABEL = "";
    public static final String LEFT_SMS_VARIABLE_LABEL = "";
    public static final String NEW_INSTALLATION_VARIABLE_LABEL = "";
    public static final String ABROAD_SMS_VARIABLE_LABEL = "";
    public static final String NATIONAL_PREFIX_LABEL = "";
    public static final String SMS_MAX_LENGTH_LABEL = "";
    public static final String ADVERTISING_TEXT_VARIABLE_LABEL = "";
    
    public static final String RALBEZO_IN_AUTH_USERNAME = "";
    public static final String RALBEZO_IN_AUTH_PHONE = "";
    public static final String RALBEZO_IN_AUTH_RESULT = "";
    public static final String RALBEZO_IN_AUTH_USER_ACTION = "";
    public static final String RALBEZO_IN_AUTH_FROM_SETTINGS_FLAG = "";
    public static final String RALBEZO_IN_DOWNLOAD_ACTION = "";
    public static final String RALBEZO_IN_GREENWICH_SERVER_TIME = "";
    public static final String RALBEZO_IN_SHOW_PROFILE_SCREEN = "";
    public static final String SUBSCRIPTION_STATUS = "";

    public static final String ACTION_VARIABLE_LABEL = "";
    /**
     * Preference key under which getFixedStringBuffer looks up the int session id it sends; 0 is
     * sent when none is stored.
     */
    public static final String RALBEZO_SESSION_ID_VARIABLE_LABEL = "";
    
    public static final String BUZZES_MANAGEMENT_ACTION = "";
    public static final String GENERIC_OK = "";
    public static final String VERIFICATION_CODE_FOR_CHANGE_PWD = "";
    public static final String GIFT_LABEL = "";
    public static final String INVITE_FRIEND_MESSAGE_TEXT = "";
    public static final String SHOW_ADVERTISING = "";
    public static final String ASYNC_NEW_MSG = "";
    public static final String ASYNC_SERVER_TIME = "";
    public static final String ASYNC_REDIRECTING = "";
    public static final String ASYNC_DISCONNECTION = "";
    public static final String ASYNC_AUTHENTICATION = "";
    public static final String ASYNC_REDIRECTING_NEW_PORT = "";
    public static final String ASYNC_REDIRECTING_NEW_SERVER = "";
    public static final String ASYNC_KEEP_ALIVE = "";
    
	public static final String CHECK_NEW_VERSION_AVAILABLE_VAR = "";
	public static final String CHECK_NEW_VERSION_CODE_VAR = "";
	public static final String IMAGE_TYPE_VARIABLE_LABEL = "";
	public static final String EURO_CODE = "";
	/**
	 * Used both as an int preference key and as the variable name under which that stored id is
	 * sent by getPayloadForRalbezoIn and getPacketForAsyncLogin.
	 */
	public static final String LAST_SPECIAL_SERVICE_MESSAGES_RECEIVED_ID = "";
	
	public static final String CAPTCHA_CODE_VARIABLE_LABEL = "";
	public static final String CAPTCHA_CODE_ACTION = "";
	
	public static final String ASYNC_AUTH_KEEP_ALIVE = "";
	public static final int AUTOMATIC_UPDATE_REQUIRED = 5;
	public static final String CAPABILITIES_VARIABLE_LABEL = "";
	
	/**
	 * Appends one pair: the variable, then RESPONSE_TEXT, then the value after Util.utf8AndEncode.
	 * Only the value is encoded, so variable names go out exactly as passed. The buffer is changed
	 * in place. Example: on an empty buffer, adding (A, x) gives A + RESPONSE_TEXT + enc(x).
	 * Adding (B, y) next extends it with PACKET_LABEL + B + RESPONSE_TEXT + enc(y).
	 */
	public static final void addVarAndValue(StringBuffer buffer, String variable, String value) {
        // The separator goes before a pair and never after, so the first pair in an empty buffer
        // has none and the built pairs do not end with one. Builders that prepend a code call
        // insert only after all pairs are written, so this check still sees an empty buffer for
        // their first pair.
        if(buffer.length() != 0) {
            buffer.append(PACKET_LABEL);
        }
        buffer.append(variable);
        buffer.append(RESPONSE_TEXT);
        // This method adds no check of its own on the value; whatever Util.utf8AndEncode returns
        // for it is appended.
        buffer.append(Util.utf8AndEncode(value));
    }
	
	/**
	 * Starts a request with the common header in a fixed order: request id, client type, numeric
	 * version, language code, stored session id and finally the action. The returned buffer is
	 * never empty, so every pair a caller adds after it is preceded by PACKET_LABEL.
	 */
	public static final StringBuffer getFixedStringBuffer(String action) {
		StringBuffer buffer = new StringBuffer();
		// Each call takes a fresh id from RequestId, so building a packet uses up an id even if
		// the packet is never sent.
		PacketsFactory.addVarAndValue(buffer, REQUEST_ID_VARIABLE_LABEL, Integer.toString(RequestId.getNextRequestId()));
		PacketsFactory.addVarAndValue(buffer, CLIENT_VARIABLE_LABEL, RalbezoActivity.clientType);
		PacketsFactory.addVarAndValue(buffer, VERSION_VARIABLE_LABEL, RalbezoActivity.numeric_version);
		PacketsFactory.addVarAndValue(buffer, LANGUAGE_VARIABLE_LABEL, RalbezoActivity.language_code);
        // The session id is stored as an int and turned into text by string concatenation; with
        // nothing stored the default 0 becomes "0".
        PacketsFactory.addVarAndValue(buffer, SESSION_ID_VARIABLE_LABEL, RalbezoPreferences.getIntPreference(RalbezoContextFactory.getContext(), RALBEZO_SESSION_ID_VARIABLE_LABEL, 0)+"");
        // The action is the last header pair, so request-specific pairs follow it directly.
        PacketsFactory.addVarAndValue(buffer, ACTION_VARIABLE_LABEL, action);
        return buffer;
	}

	/**
	 * Header plus the stored username and the ciphered stored password; the action constant is
	 * also handed to BasePayloadObject so the wrapper and the packet name the same request.
	 */
	public static BasePayloadObject getPacketForNewMessagePresencePing() {
        StringBuffer buffer = PacketsFactory.getFixedStringBuffer(NEW_MESSAGE_PRESENT_PING_ACTION);
        // Reads the username under the RALBEZO_USERNAME_VARIABLE_LABEL key, unlike the builders
        // that read it under REGISTRATION_USERNAME_PHONE; an unset preference yields the supplied
        // default.
        PacketsFactory.addVarAndValue(buffer, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), RALBEZO_USERNAME_VARIABLE_LABEL, ""));
        // The second Util.cipher argument differs between builders, here
        // RALBEZO_PASSWORD_VARIABLE_LABEL, so it has to be kept together with the call when this
        // code is reused.
        String finalPassword = Util.cipher(RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext()), RALBEZO_PASSWORD_VARIABLE_LABEL);
        PacketsFactory.addVarAndValue(buffer, RALBEZO_PASSWORD_VARIABLE_LABEL, finalPassword);
        // The host comes from the UP_DEFAULT_DOMAIN_VARIABLE preference, with a built-in fallback
        // when it is unset.
        return new BasePayloadObject(NEW_MESSAGE_PRESENT_PING_ACTION, buffer.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
	}

	/**
	 * Returns a string rather than a BasePayloadObject. The pairs are built without
	 * getFixedStringBuffer, so they have no request id, session id or action, and the whole text
	 * is then ciphered and encoded.
	 */
	public static String getPacketForBuyCreditPage() {
		//build packet for authentication
        StringBuffer buffer = new StringBuffer();
        // The first pair goes into an empty buffer, so no leading separator is written.
        PacketsFactory.addVarAndValue(buffer, CLIENT_VARIABLE_LABEL, RalbezoActivity.clientType);
        PacketsFactory.addVarAndValue(buffer, VERSION_VARIABLE_LABEL, RalbezoActivity.numeric_version);
        PacketsFactory.addVarAndValue(buffer, LANGUAGE_VARIABLE_LABEL, RalbezoActivity.language_code);
        PacketsFactory.addVarAndValue(buffer, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), RALBEZO_USERNAME_VARIABLE_LABEL, ""));
        String finalPassword = Util.cipher(RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext()), RALBEZO_PASSWORD_VARIABLE_LABEL);
        PacketsFactory.addVarAndValue(buffer, RALBEZO_PASSWORD_VARIABLE_LABEL, finalPassword);
        
        //now encrypt the packet
        String encryptedData = Util.cipher(buffer.toString(), ENCRYPTION_ACTION);
        // The order matters. Each value was already encoded by addVarAndValue, the joined text is
        // then ciphered with ENCRYPTION_ACTION, and the cipher output is encoded once more. The
        // password therefore passes through Util.cipher twice, once alone and once as part of the
        // whole text.
        return Util.utf8AndEncode(encryptedData);
	}
	
    /**
     * Same layout as the presence ping; only the action name written and given to
     * BasePayloadObject differs.
     */
    public static final BasePayloadObject getPacketForCheckNewVersion() {
        StringBuffer buffer = PacketsFactory.getFixedStringBuffer(CHECK_NEW_VERSION_ACTION);
        PacketsFactory.addVarAndValue(buffer, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), RALBEZO_USERNAME_VARIABLE_LABEL, ""));
        String finalPassword = Util.cipher(RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext()), RALBEZO_PASSWORD_VARIABLE_LABEL);
        PacketsFactory.addVarAndValue(buffer, RALBEZO_PASSWORD_VARIABLE_LABEL, finalPassword);
        return new BasePayloadObject(CHECK_NEW_VERSION_ACTION, buffer.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Carries only the header fields, with no username or password.
     */
    public static final BasePayloadObject getPacketForConnectionTest() {
        StringBuffer buffer = PacketsFactory.getFixedStringBuffer(CONNECTION_TEST_ACTION);
        BasePayloadObject payloadObject = new BasePayloadObject(CONNECTION_TEST_ACTION, buffer.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
        // Sets this payload's timeoutForTheConnection to 20000; other builders leave the field as
        // BasePayloadObject sets it.
        payloadObject.timeoutForTheConnection = 20000L;
        return payloadObject;
    }
    
    /**
     * After the header come the username, an optional ciphered password, an optional email, the
     * normalized phone number and the preregistration flag variable.
     */
    public static final BasePayloadObject getPacketForRegistration(
            String username, String password, String email, 
            String mainNumberToSendTheMessage, boolean cameFromPreRegistration) {
        StringBuffer registrationBuffer = PacketsFactory.getFixedStringBuffer(REGISTRATION_ACTION);  
        // The username parameter is sent under REGISTRATION_USERNAME_PHONE, not under
        // RALBEZO_USERNAME_VARIABLE_LABEL as in the authenticated builders.
        PacketsFactory.addVarAndValue(registrationBuffer, REGISTRATION_USERNAME_PHONE, username);
        // A null or empty password leaves the pair out entirely rather than sending it empty; the
        // email check below works the same way.
        if(!Util.isNullOrEmpty(password)) {
            String md5password = Util.cipher(password, REGISTRATION_USERNAME_PHONE);
            PacketsFactory.addVarAndValue(registrationBuffer, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        }
        if(!Util.isNullOrEmpty(email)) {
            PacketsFactory.addVarAndValue(registrationBuffer, REGISTRATION_EMAIL_LABEL, email);
        }
        // The number is sent as returned by Util.getPhoneNumberToSendMessage, not as the caller
        // passed it.
        PacketsFactory.addVarAndValue(registrationBuffer, RALBEZO_PHONE_VARIABLE_LABEL, Util.getPhoneNumberToSendMessage(mainNumberToSendTheMessage));
        if(cameFromPreRegistration) {
            PacketsFactory.addVarAndValue(registrationBuffer, REGISTRATION_PREREGISTRATION_FLAG, "");
        } else {
            PacketsFactory.addVarAndValue(registrationBuffer, REGISTRATION_PREREGISTRATION_FLAG, "");
        }
        return new BasePayloadObject(REGISTRATION_ACTION, registrationBuffer.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Header plus the searched number after Util.getPhoneNumberToSendMessage; no stored username
     * or password is added.
     */
    public static final BasePayloadObject getPayloadForUserSubscriptionStatus(String searchedPhone) {
        StringBuffer userSubStatus = PacketsFactory.getFixedStringBuffer(USER_SUBSCRIPTION_STATUS_ACTION);
        PacketsFactory.addVarAndValue(userSubStatus, RALBEZO_PHONE_VARIABLE_LABEL, Util.getPhoneNumberToSendMessage(searchedPhone));
        return new BasePayloadObject(USER_SUBSCRIPTION_STATUS_ACTION, userSubStatus.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Stored username, the given password ciphered with TMP_USERNAME, the preregistration flag
     * variable and, when present, the inviting user.
     */
    public static final BasePayloadObject getPacketForTmpPwdConfirmation(String password, boolean isPasswordChange, 
            String invitingUsername) {
        StringBuffer tmpPwdConfirmation =  PacketsFactory.getFixedStringBuffer(TMP_PWD_CONFIRMATION_ACTION);  
        PacketsFactory.addVarAndValue(tmpPwdConfirmation, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), RALBEZO_USERNAME_VARIABLE_LABEL, ""));
        // Unlike the optional passwords in the registration and request builders, this password is
        // ciphered without a null or empty check.
        String md5password = Util.cipher(password, TMP_USERNAME);
        PacketsFactory.addVarAndValue(tmpPwdConfirmation, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        if(isPasswordChange) {
            PacketsFactory.addVarAndValue(tmpPwdConfirmation, REGISTRATION_PREREGISTRATION_FLAG, "");
        } else {
            PacketsFactory.addVarAndValue(tmpPwdConfirmation, REGISTRATION_PREREGISTRATION_FLAG, "");
        }
        // A null or empty inviting username leaves that pair out.
        if(!Util.isNullOrEmpty(invitingUsername)) {
            PacketsFactory.addVarAndValue(tmpPwdConfirmation, REGISTRATION_INVITING_USER, invitingUsername);
        }
        return new BasePayloadObject(TMP_PWD_CONFIRMATION_ACTION, tmpPwdConfirmation.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Stored username, an optional ciphered password, requestAction as decimal text (1 becomes
     * "1") and the ciphered phone number.
     */
    public static final BasePayloadObject getPacketForTmpPwdRequest(String password, String phone, int requestAction) {
        StringBuffer tmpPwdRequest =  PacketsFactory.getFixedStringBuffer(TMP_PWD_REQUEST);  
        PacketsFactory.addVarAndValue(tmpPwdRequest, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), RALBEZO_USERNAME_VARIABLE_LABEL, ""));
        // With no password, only the flag and the ciphered phone follow the username.
        if(!Util.isNullOrEmpty(password)) {
            String md5password = Util.cipher(password, TMP_PASSWORD_REQUEST_CHANGE_VARIABLE_LABEL);
            PacketsFactory.addVarAndValue(tmpPwdRequest, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        }
        PacketsFactory.addVarAndValue(tmpPwdRequest, TMP_PASSWORD_REQUEST_FLAG_VARIABLE_LABEL, Integer.toString(requestAction));
        // The phone is first normalized by Util.getPhoneNumberToSendMessage and then ciphered with
        // the same second argument as the password, so the packet carries the ciphered form rather
        // than the number itself.
        String phoneIdentifier = Util.cipher(Util.getPhoneNumberToSendMessage(phone), TMP_PASSWORD_REQUEST_CHANGE_VARIABLE_LABEL) ;
        PacketsFactory.addVarAndValue(tmpPwdRequest, RALBEZO_PHONE_VARIABLE_LABEL, phoneIdentifier);
        return new BasePayloadObject(TMP_PWD_REQUEST, tmpPwdRequest.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Unlike most builders, the username and password come from the parameters rather than from
     * preferences, and the password's second Util.cipher argument is UP_FREESVCS_DOMAIN_VARIABLE.
     */
    public static final BasePayloadObject getPacketForLogin(String username, 
            String password, String downloadSource, String sessionId) {
        StringBuffer loginStringBuffer = PacketsFactory.getFixedStringBuffer(LOGIN_ACTION);
        PacketsFactory.addVarAndValue(loginStringBuffer, RALBEZO_USERNAME_VARIABLE_LABEL, username);
        String finalPassword = Util.cipher(password, UP_FREESVCS_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(loginStringBuffer, RALBEZO_PASSWORD_VARIABLE_LABEL, finalPassword);
        // A null or empty download source leaves that pair out.
        if(!Util.isNullOrEmpty(downloadSource)) {
            PacketsFactory.addVarAndValue(loginStringBuffer, DOWNLOAD_SOURCE_VARIABLE_LABEL, downloadSource);
        }
        // The header already holds SESSION_ID_VARIABLE_LABEL with the stored session id. A
        // non-empty sessionId therefore adds a second pair with the same name later in the text.
        if(!Util.isNullOrEmpty(sessionId)) {
            PacketsFactory.addVarAndValue(loginStringBuffer, SESSION_ID_VARIABLE_LABEL, sessionId);
        }
        return new BasePayloadObject(LOGIN_ACTION, loginStringBuffer.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Stored username and, if a password is stored, the ciphered password. The purchase-data and
     * first-start flag variables follow when their booleans are true.
     */
    public static final BasePayloadObject getPacketForAppUpdate(boolean isUpdateDuringFirstStart, boolean updatePurchaseData) {
        StringBuffer updateAppPacket =  PacketsFactory.getFixedStringBuffer(UPDATE_APPLICATION_ACTION);
        // The username is read under the REGISTRATION_USERNAME_PHONE key but sent under
        // RALBEZO_USERNAME_VARIABLE_LABEL.
        String username = RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), REGISTRATION_USERNAME_PHONE, "");
        PacketsFactory.addVarAndValue(updateAppPacket, RALBEZO_USERNAME_VARIABLE_LABEL, username);
        String password = RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext());
        // With no stored password the password pair is skipped, so this packet can be built even
        // before credentials exist.
        if(!Util.isNullOrEmpty(password)) {
            String md5password = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
            PacketsFactory.addVarAndValue(updateAppPacket, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        }
        if(updatePurchaseData) {
            PacketsFactory.addVarAndValue(updateAppPacket, APP_UPDTE_PURCHASE_DATA_VARIABLE_LABEL, "");
        }
        if(isUpdateDuringFirstStart) {
            PacketsFactory.addVarAndValue(updateAppPacket, APP_FIRST_UPDATE_VARIABLE_LABEL, "");
        }
        return new BasePayloadObject(UPDATE_APPLICATION_ACTION, updateAppPacket.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Credentials, an optional save flag, then one indexed group of pairs per contact. Passing
     * PIMContact[] where BasePayloadObject[] is expected compiles only because PIMContact extends
     * BasePayloadObject.
     */
    public static final BasePayloadObject getPacketForAnalyzeAddressBook(PIMContact[] contacts, boolean saveOnserver) {
        StringBuffer analyzeABPayload =  PacketsFactory.getFixedStringBuffer(ANALYZE_ADDRESS_BOOK_ACTION);
        PacketsFactory.addVarAndValue(analyzeABPayload, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), REGISTRATION_USERNAME_PHONE, ""));
        String password = RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext());
        String md5password = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(analyzeABPayload, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        if(saveOnserver) {
            PacketsFactory.addVarAndValue(analyzeABPayload, ANALYZE_AB_SAVE_ON_SERVER, "");
        }
        // A null contacts array adds no contact pairs; the credentials and flag are still sent.
        PacketsFactory.addStructureArrayToPayload(analyzeABPayload, contacts, ANALYZE_AB_CONTACT_STRUCTURE_LABEL);
        return new BasePayloadObject(ANALYZE_ADDRESS_BOOK_ACTION, analyzeABPayload.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Credentials, the antispam action variable, then the single setting flattened through the
     * same array path used by the other builders.
     */
    public static final BasePayloadObject getPacketForAntiSpam(AntiSpamSetting antispam) {
        StringBuffer antispamPayload =  PacketsFactory.getFixedStringBuffer(ANTISPAM_ACTION);
        PacketsFactory.addVarAndValue(antispamPayload, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), REGISTRATION_USERNAME_PHONE, ""));
        String password = RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext());
        String md5password = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(antispamPayload, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        PacketsFactory.addVarAndValue(antispamPayload, ANTISPAM_ACTION_LABEL, "");
        // Wrapping the setting in a one-element array reuses the indexed naming, so all of its
        // variables carry index 0.
        PacketsFactory.addStructureArrayToPayload(antispamPayload, new AntiSpamSetting[]{antispam}, ANTISPAM_STRUCTURE);
        return new BasePayloadObject(ANTISPAM_ACTION, antispamPayload.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Builds a plain string, not a payload: request id, client, version, stored username and
     * ciphered password, with the stored code and a space inserted in front.
     */
    public static final String getPacketForPhoneRegistration() {  
        StringBuffer phoneRegistrationPacket = new StringBuffer();
        PacketsFactory.addVarAndValue(phoneRegistrationPacket, REQUEST_ID_VARIABLE_LABEL, "");
        PacketsFactory.addVarAndValue(phoneRegistrationPacket, CLIENT_VARIABLE_LABEL, RalbezoActivity.clientType);
        PacketsFactory.addVarAndValue(phoneRegistrationPacket, VERSION_VARIABLE_LABEL, RalbezoActivity.numeric_version);
        PacketsFactory.addVarAndValue(phoneRegistrationPacket, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), REGISTRATION_USERNAME_PHONE, ""));
        String password = RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext());
        String md5password = Util.cipher(password, REGISTRATION_USERNAME_PHONE);
        PacketsFactory.addVarAndValue(phoneRegistrationPacket, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        String smsCode = RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), SMSC_VARIABLE_LABEL, "");
        // Inserting at 0 places the code before the first pair, giving code, space, then the
        // pairs; the code itself is not encoded by addVarAndValue.
        phoneRegistrationPacket.insert(0, smsCode+" ");
        return phoneRegistrationPacket.toString();
    }
    
    /**
     * Same shape as getPacketForPhoneRegistration, but the username and new password come from the
     * parameters and the prefix is read under the CHANGE_PASSWORD_SMS_ACTION key.
     */
    public static final String getPacketForModifyPasswordSms(String defaultSmsCode, String username, String newPassword) {  
        StringBuffer modifyPasswordSmsPacket = new StringBuffer();
        PacketsFactory.addVarAndValue(modifyPasswordSmsPacket, REQUEST_ID_VARIABLE_LABEL, "");
        PacketsFactory.addVarAndValue(modifyPasswordSmsPacket, CLIENT_VARIABLE_LABEL, RalbezoActivity.clientType);
        PacketsFactory.addVarAndValue(modifyPasswordSmsPacket, VERSION_VARIABLE_LABEL, RalbezoActivity.numeric_version);
        PacketsFactory.addVarAndValue(modifyPasswordSmsPacket, RALBEZO_USERNAME_VARIABLE_LABEL, username);
        String md5passwordForSMS = Util.cipher(newPassword, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(modifyPasswordSmsPacket, RALBEZO_PASSWORD_VARIABLE_LABEL, md5passwordForSMS);
        // defaultSmsCode is used only when no prefix is stored.
        String passwordChangeSmsPrefix = RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), CHANGE_PASSWORD_SMS_ACTION, defaultSmsCode);
        modifyPasswordSmsPacket.insert(0, passwordChangeSmsPrefix+" ");
        return modifyPasswordSmsPacket.toString();
    }
    
    /**
     * Header, the phone number, and the new password and verification code, both ciphered with
     * CHANGE_PASSWORD_VERIFICATION_CODE_ACTION as the second argument.
     */
    public static final BasePayloadObject getPacketForModifyPasswordUsingVerificationCode(String newPassword, String verificationCode, String phoneNumber) {  
        StringBuffer modifyPasswordSmsPacket = PacketsFactory.getFixedStringBuffer(CHANGE_PASSWORD_VERIFICATION_CODE_ACTION);
        // Unlike the registration and credit builders, the phone number here is sent as given,
        // without Util.getPhoneNumberToSendMessage.
        PacketsFactory.addVarAndValue(modifyPasswordSmsPacket, RALBEZO_PHONE_VARIABLE_LABEL, phoneNumber);
        String md5passwordForProxy = Util.cipher(newPassword, CHANGE_PASSWORD_VERIFICATION_CODE_ACTION);
        PacketsFactory.addVarAndValue(modifyPasswordSmsPacket, RALBEZO_PASSWORD_VARIABLE_LABEL, md5passwordForProxy);
        String verificationCodeProcessed = Util.cipher(verificationCode, CHANGE_PASSWORD_VERIFICATION_CODE_ACTION);
        PacketsFactory.addVarAndValue(modifyPasswordSmsPacket, VERIFICATION_CODE_FOR_CHANGE_PWD, verificationCodeProcessed);
        return new BasePayloadObject(CHANGE_PASSWORD_VERIFICATION_CODE_ACTION, modifyPasswordSmsPacket.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Header plus the phone number as given; no stored username or password is added.
     */
    public static final BasePayloadObject getPacketToGetVerificationCodeToChangePwd(String phoneNumber) {  
        StringBuffer requestCodeToChangePwd = PacketsFactory.getFixedStringBuffer(CHANGE_PWD_MAIL_FOR_CODE);
        PacketsFactory.addVarAndValue(requestCodeToChangePwd, RALBEZO_PHONE_VARIABLE_LABEL, phoneNumber);
        return new BasePayloadObject(CHANGE_PWD_MAIL_FOR_CODE, requestCodeToChangePwd.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Returns a string: request id, client, version, the given username and ciphered password,
     * prefixed by the stored code and a space.
     */
    public static final String getPacketForPhoneNumberVerification(String defaultSmsCode, String username, String password, boolean fromLogin) {
        StringBuffer verificationNumberSmsPacket = new StringBuffer();
        PacketsFactory.addVarAndValue(verificationNumberSmsPacket, REQUEST_ID_VARIABLE_LABEL, "");
        PacketsFactory.addVarAndValue(verificationNumberSmsPacket, CLIENT_VARIABLE_LABEL, RalbezoActivity.clientType);
        PacketsFactory.addVarAndValue(verificationNumberSmsPacket, VERSION_VARIABLE_LABEL, RalbezoActivity.numeric_version);
        PacketsFactory.addVarAndValue(verificationNumberSmsPacket, RALBEZO_USERNAME_VARIABLE_LABEL, username);
        String md5password = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(verificationNumberSmsPacket, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        // A stored code takes priority; defaultSmsCode is used only when none is stored.
        String smsCode = RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), SMSC_VARIABLE_LABEL, defaultSmsCode);
        verificationNumberSmsPacket.insert(0, smsCode+" ");
        return verificationNumberSmsPacket.toString();
    }
    
    /**
     * Builds its header by hand instead of through getFixedStringBuffer. The action comes second,
     * right after the request id, and no session id is sent.
     */
    public static final BasePayloadObject getPacketForCheckSms(String username, String password, boolean fromLogin) {  
        StringBuffer checkSmsPacket = new StringBuffer();
        // Still takes a fresh request id from RequestId, as getFixedStringBuffer does.
        PacketsFactory.addVarAndValue(checkSmsPacket, REQUEST_ID_VARIABLE_LABEL, Integer.toString(RequestId.getNextRequestId()));
        PacketsFactory.addVarAndValue(checkSmsPacket, ACTION_VARIABLE_LABEL, CHECK_SMS_ACTION);
        PacketsFactory.addVarAndValue(checkSmsPacket, CLIENT_VARIABLE_LABEL, RalbezoActivity.clientType);
        PacketsFactory.addVarAndValue(checkSmsPacket, VERSION_VARIABLE_LABEL, RalbezoActivity.numeric_version);
        PacketsFactory.addVarAndValue(checkSmsPacket, LANGUAGE_VARIABLE_LABEL, RalbezoActivity.language_code);
        PacketsFactory.addVarAndValue(checkSmsPacket, RALBEZO_USERNAME_VARIABLE_LABEL, username);
        String md5password = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(checkSmsPacket, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        // The new-registration flag variable is added only when fromLogin is false.
        if(!fromLogin) {
            PacketsFactory.addVarAndValue(checkSmsPacket, CHECK_SMS_NEW_REG_FLAG, "");
        }
        
        return new BasePayloadObject(CHECK_SMS_ACTION, checkSmsPacket.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }

    /**
     * The username parameter is sent under RALBEZO_PHONE_VARIABLE_LABEL after the header, with no
     * password.
     */
    public static final BasePayloadObject getPacketForModifyPassword(String username) {  
        StringBuffer modifyPasswordPacket = PacketsFactory.getFixedStringBuffer(CHANGE_PASSWORD_ACTION);
        PacketsFactory.addVarAndValue(modifyPasswordPacket, RALBEZO_PHONE_VARIABLE_LABEL, username);
        return new BasePayloadObject(CHANGE_PASSWORD_ACTION, modifyPasswordPacket.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Credentials, the invitation type as decimal text, an optional sender, then one indexed group
     * per contact. Contact must extend BasePayloadObject for the array call to compile.
     */
    public static final BasePayloadObject getPacketForInviteFriends(Contact[] friendsToInvite, int invitaionType, String sender) {
        StringBuffer inviteFriendsPayload =  PacketsFactory.getFixedStringBuffer(INVITE_FRIEND_ACTION);
        // Reads the username with RalbezoActivity.getRalbezoActivity() as the context, while the
        // password below uses RalbezoContextFactory.getContext().
        PacketsFactory.addVarAndValue(inviteFriendsPayload, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoActivity.getRalbezoActivity(), REGISTRATION_USERNAME_PHONE, ""));
        String password = RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext());
        String md5password = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(inviteFriendsPayload, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        PacketsFactory.addVarAndValue(inviteFriendsPayload, INVITE_MESSAGE_TYPE, Integer.toString(invitaionType));
        // Only null is filtered here; an empty sender is still sent.
        if(sender != null) {
        	PacketsFactory.addVarAndValue(inviteFriendsPayload, INVITE_SENDER_LABEL, sender);
        }
        PacketsFactory.addStructureArrayToPayload(inviteFriendsPayload, friendsToInvite, INVITE_RECIPIENT_STRUCTURE_LABEL);
        return new BasePayloadObject(INVITE_FRIEND_ACTION, inviteFriendsPayload.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Credentials, the status text, an optional image with its type, then one indexed group per
     * service under UP_STATUS_UPDATE_VARIABLE_LABEL.
     */
    public static final BasePayloadObject getPacketForStatusUpdate(StatusUpdateService[] services, String text, String imageBase64) {
        StringBuffer statusUpdatePayload =  PacketsFactory.getFixedStringBuffer(STATUS_UPDATE_ACTION);
        PacketsFactory.addVarAndValue(statusUpdatePayload, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), REGISTRATION_USERNAME_PHONE, ""));
        String password = RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext());
        String md5password = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(statusUpdatePayload, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        PacketsFactory.addVarAndValue(statusUpdatePayload, STATUS_UPDATE_TEXT, text);
        // The image pair and the image type pair are added together or not at all, while the text
        // above is added without any check.
        if(imageBase64 != null) {
        	PacketsFactory.addVarAndValue(statusUpdatePayload, STATUS_UPDATE_IMAGE, imageBase64);
        	PacketsFactory.addVarAndValue(statusUpdatePayload, IMAGE_TYPE_VARIABLE_LABEL, "");
        }
        PacketsFactory.addStructureArrayToPayload(statusUpdatePayload, services, UP_STATUS_UPDATE_VARIABLE_LABEL);
        return new BasePayloadObject(STATUS_UPDATE_ACTION, statusUpdatePayload.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Sends the captcha text and the given session id to the host under UP_ASYNC_DOMAIN_VARIABLE
     * rather than the default host.
     */
    public static final BasePayloadObject getPacketForCaptcha(String text, String sessionId) {
		StringBuffer captchaCodeBuffer =  PacketsFactory.getFixedStringBuffer(CAPTCHA_CODE_ACTION);
		// The header already carries the stored session id, so this adds the given one as a second
		// pair with the same name.
		PacketsFactory.addVarAndValue(captchaCodeBuffer, SESSION_ID_VARIABLE_LABEL, sessionId);
        PacketsFactory.addVarAndValue(captchaCodeBuffer, CAPTCHA_CODE_VARIABLE_LABEL, text);
        BasePayloadObject payload = new BasePayloadObject(CAPTCHA_CODE_ACTION, captchaCodeBuffer.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_ASYNC_DOMAIN_VARIABLE, "m.messaging-host.example"));
        // Among the builders in this class, only this one sets retryThreeTimes on its payload.
        payload.retryThreeTimes = true;
		return payload;
	}

    /**
     * Same host and session id handling as getPacketForCaptcha, but with no text and no retry
     * flag.
     */
    public static final BasePayloadObject getPacketForNewImage(String sessionId) {
		StringBuffer captchaCodeBuffer =  PacketsFactory.getFixedStringBuffer(NEW_CAPTCHA_ACTION);
		PacketsFactory.addVarAndValue(captchaCodeBuffer, SESSION_ID_VARIABLE_LABEL, sessionId);
		return new BasePayloadObject(NEW_CAPTCHA_ACTION, captchaCodeBuffer.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_ASYNC_DOMAIN_VARIABLE, "m.messaging-host.example"));
	}

    /**
     * Header plus the stored username and ciphered password, nothing else.
     */
    public static BasePayloadObject getPacketForCreditRequest() {
		StringBuffer actualCreditStringBuffer =  PacketsFactory.getFixedStringBuffer(CREDIT_REQUEST_ACTION);
		PacketsFactory.addVarAndValue(actualCreditStringBuffer, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), REGISTRATION_USERNAME_PHONE, ""));
        String password = RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext());
        String md5password = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(actualCreditStringBuffer, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
		return new BasePayloadObject(CREDIT_REQUEST_ACTION, actualCreditStringBuffer.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
	}
    
    /**
     * Header plus credentials only; differs from getPacketForCreditRequest only in its action.
     */
    public static BasePayloadObject getPacketForVerifiedNumberRequest() {
		StringBuffer verifiedNumReqStringBuffer =  PacketsFactory.getFixedStringBuffer(VERIFIED_NUMER_REQ_ACTION);
		PacketsFactory.addVarAndValue(verifiedNumReqStringBuffer, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), REGISTRATION_USERNAME_PHONE, ""));
        String password = RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext());
        String md5password = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(verifiedNumReqStringBuffer, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
		return new BasePayloadObject(VERIFIED_NUMER_REQ_ACTION, verifiedNumReqStringBuffer.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
	}
    
    /**
     * Credentials, the notification type, the two default-sender values, then one indexed group
     * per number; a null verifiedNumbers array adds no groups.
     */
    public static BasePayloadObject getPacketForVerifiedNumberConfiguration(String smsAddressBook, String sendRalbezoInAr, 
            VerifiedNumber[] verifiedNumbers, int typeOfNotification) {
		StringBuffer verifiedNumCgfStringBuffer =  PacketsFactory.getFixedStringBuffer(VERIFIED_NUMER_CFG_ACTION);
		PacketsFactory.addVarAndValue(verifiedNumCgfStringBuffer, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), REGISTRATION_USERNAME_PHONE, ""));
        String password = RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext());
        String md5password = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(verifiedNumCgfStringBuffer, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        // String.valueOf gives the decimal text, so 2 becomes "2".
        PacketsFactory.addVarAndValue(verifiedNumCgfStringBuffer, VERIFIED_NUMBER_TYPE_OF_NOTIFICATION, String.valueOf(typeOfNotification));
        // sendRalbezoInAr goes under VERIFIED_NUMBER_DEFAULT_SENDER_RALBEZO_IN and smsAddressBook
        // under VERIFIED_NUMBER_DEFAULT_SENDER_EASY, the reverse of their order in the signature.
        PacketsFactory.addVarAndValue(verifiedNumCgfStringBuffer, VERIFIED_NUMBER_DEFAULT_SENDER_RALBEZO_IN, sendRalbezoInAr);
        PacketsFactory.addVarAndValue(verifiedNumCgfStringBuffer, VERIFIED_NUMBER_DEFAULT_SENDER_EASY, smsAddressBook);
        // Each VerifiedNumber becomes one indexed group under
        // VERIFIED_NUMBER_PHONE_STRUCTURE_VARIABLE_LABEL; VerifiedNumber must extend
        // BasePayloadObject for this call to compile.
        PacketsFactory.addStructureArrayToPayload(verifiedNumCgfStringBuffer, verifiedNumbers, VERIFIED_NUMBER_PHONE_STRUCTURE_VARIABLE_LABEL);
		return new BasePayloadObject(VERIFIED_NUMER_CFG_ACTION, verifiedNumCgfStringBuffer.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
	}
	
    /**
     * Takes the notification type from the first number. Unlike the four-argument form, this
     * overload throws NullPointerException on a null array and ArrayIndexOutOfBoundsException on
     * an empty one.
     */
    public static BasePayloadObject getPacketForVerifiedNumberConfiguration(String smsAddressBook, String sendRalbezoInAr,
            VerifiedNumber[] verifiedNumbers) {
    	return getPacketForVerifiedNumberConfiguration(smsAddressBook, sendRalbezoInAr, verifiedNumbers, verifiedNumbers[0].getTypeOfNotification());
	}
    
    /**
     * Credentials, the normalized recipient phone, then amount and currency as given. The amount
     * is text, so no numeric check happens here.
     */
    public static final BasePayloadObject getPacketForMoveCredit(String recipientPhone, String amount, String currency){
    	StringBuffer moveCreditStringBuffer =  PacketsFactory.getFixedStringBuffer(MOVE_CREDIT_ACTION);
    	PacketsFactory.addVarAndValue(moveCreditStringBuffer, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), REGISTRATION_USERNAME_PHONE, ""));
        String password = RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext());
        String md5password = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(moveCreditStringBuffer, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        // Only the recipient is normalized; the sending user comes from preferences.
        PacketsFactory.addVarAndValue(moveCreditStringBuffer, CREDIT_USERNAME_VARIABLE_LABEL, Util.getPhoneNumberToSendMessage(recipientPhone));
        PacketsFactory.addVarAndValue(moveCreditStringBuffer, CREDIT_AMOUNT_LABEL, amount);
        PacketsFactory.addVarAndValue(moveCreditStringBuffer, CREDIT_CURRENCY_VARIABLE_LABEL, currency);
        return new BasePayloadObject(MOVE_CREDIT_ACTION, moveCreditStringBuffer.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Credentials plus info_type as decimal text, so 2 becomes "2".
     */
    public static final BasePayloadObject getPacketForRetriveUserInfo(int info_type){
    	StringBuffer retriveUserInfoStringBuffer =  PacketsFactory.getFixedStringBuffer(USER_INFO_RETRIVE_ACTION);
    	PacketsFactory.addVarAndValue(retriveUserInfoStringBuffer, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), REGISTRATION_USERNAME_PHONE, ""));
        String password = RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext());
        String md5password = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(retriveUserInfoStringBuffer, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        PacketsFactory.addVarAndValue(retriveUserInfoStringBuffer, USER_INFO_INFO_TYPE, String.valueOf(info_type));
        return new BasePayloadObject(USER_INFO_RETRIVE_ACTION, retriveUserInfoStringBuffer.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Credentials, an optional zip, then gender, day, month and year, each as decimal text; for
     * example gender 1, day 7 and month 3 give "1", "7" and "3".
     */
    public static final BasePayloadObject getPacketForModifyUserInfo(
    		String zip, int gender, int day, int month, int year){
    	StringBuffer retriveUserInfoStringBuffer =  PacketsFactory.getFixedStringBuffer(USER_INFO_MODIFY_ACTION);
    	PacketsFactory.addVarAndValue(retriveUserInfoStringBuffer, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), REGISTRATION_USERNAME_PHONE, ""));
        String password = RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext());
        String md5password = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(retriveUserInfoStringBuffer, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        // Only null leaves the zip out; an empty zip is still sent.
        if(zip != null) {
        	PacketsFactory.addVarAndValue(retriveUserInfoStringBuffer, USER_INFO_MODIFY_ZIP, zip);
        }
        PacketsFactory.addVarAndValue(retriveUserInfoStringBuffer, USER_INFO_GENDER, String.valueOf(gender));
        PacketsFactory.addVarAndValue(retriveUserInfoStringBuffer, USER_INFO_BIRTHDAY_DAY, String.valueOf(day));
        PacketsFactory.addVarAndValue(retriveUserInfoStringBuffer, USER_INFO_BIRTHDAY_MONTH, String.valueOf(month));
        PacketsFactory.addVarAndValue(retriveUserInfoStringBuffer, USER_INFO_BIRTHDAY_YEAR, String.valueOf(year));
        return new BasePayloadObject(USER_INFO_MODIFY_ACTION, retriveUserInfoStringBuffer.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
    /**
     * Produces the same text shape as getPacketForPhoneNumberVerification without insert. The
     * stored code and a space go into one buffer and the pairs into a second, empty buffer, so the
     * first pair gets no separator; the two are then joined.
     */
    public static final String getTextForNumberVerificationOldMethod(String username, String password) {
        StringBuffer phoneRegBuffer = new StringBuffer();
        String smsCode = RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), SMSC_VARIABLE_LABEL, "");
        phoneRegBuffer.append(smsCode);
        phoneRegBuffer.append(" ");
        StringBuffer dataText = new StringBuffer();
        PacketsFactory.addVarAndValue(dataText, REQUEST_ID_VARIABLE_LABEL, "");
        PacketsFactory.addVarAndValue(dataText, CLIENT_VARIABLE_LABEL, RalbezoActivity.clientType);
        PacketsFactory.addVarAndValue(dataText, VERSION_VARIABLE_LABEL, RalbezoActivity.numeric_version);
        PacketsFactory.addVarAndValue(dataText, RALBEZO_USERNAME_VARIABLE_LABEL, username);
        String md5passwordForSMS = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(dataText, RALBEZO_PASSWORD_VARIABLE_LABEL, md5passwordForSMS);
        phoneRegBuffer.append(dataText.toString());
        return phoneRegBuffer.toString();
    }
    
    /**
     * Credentials, the last received message id, the auth marker variable, the screen width, an
     * optional polling flag, and the stored special-service message id when it is above 0.
     */
    public static final BasePayloadObject getPayloadForRalbezoIn(long lastReceivedMessageId, boolean polling, int screenWidth) {
        StringBuffer ralbezoInRequest =  PacketsFactory.getFixedStringBuffer(RALBEZO_IN_DOWNLOAD_ACTION);
        PacketsFactory.addVarAndValue(ralbezoInRequest, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), RALBEZO_USERNAME_VARIABLE_LABEL, ""));
        String password = RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext());
        String md5password = Util.cipher(password, UP_DEFAULT_DOMAIN_VARIABLE);
        PacketsFactory.addVarAndValue(ralbezoInRequest, RALBEZO_PASSWORD_VARIABLE_LABEL, md5password);
        // Long.toString keeps the full 64-bit id, so 4294967296 is sent as that decimal text
        // without truncation.
        PacketsFactory.addVarAndValue(ralbezoInRequest, LAST_RCVD_MSG_VARIABLE_LABEL, Long.toString(lastReceivedMessageId));
        PacketsFactory.addVarAndValue(ralbezoInRequest, LAST_RCVD_AUTH_VARIABLE_LABEL, "");
        PacketsFactory.addVarAndValue(ralbezoInRequest, WIDTH_VARIABLE_LABEL, Integer.toString(screenWidth));
        if(polling) {
        	PacketsFactory.addVarAndValue(ralbezoInRequest, POLLING_VARIABLE_LABEL, "");
        }
        // Read with default 0, so a user with no stored id sends no such pair.
        int lastSpecialServiceMessageReceivedId = RalbezoPreferences.getIntPreference(RalbezoContextFactory.getContext(), LAST_SPECIAL_SERVICE_MESSAGES_RECEIVED_ID, 0);
		// A stored 0 or any negative value also leaves the pair out.
		if(lastSpecialServiceMessageReceivedId > 0) {
			PacketsFactory.addVarAndValue(ralbezoInRequest, LAST_SPECIAL_SERVICE_MESSAGES_RECEIVED_ID, String.valueOf(lastSpecialServiceMessageReceivedId));
		}
        BasePayloadObject payload = new BasePayloadObject(RALBEZO_IN_DOWNLOAD_ACTION, ralbezoInRequest.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
        return payload;
    }

    /**
     * Holds a single request-id pair and no header, credentials or action variable; the action
     * name is given only to BasePayloadObject.
     */
    public static final BasePayloadObject getPacketForKeepAlive() {
        StringBuffer keepAlivePacket = new StringBuffer();
        PacketsFactory.addVarAndValue(keepAlivePacket, REQUEST_ID_VARIABLE_LABEL, "");
        return new BasePayloadObject(ASYNC_AUTH_KEEP_ALIVE, keepAlivePacket.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_DEFAULT_DOMAIN_VARIABLE, "r.messaging-host.example"));
    }
    
	/**
	 * Returns the given text with PACKET_LABEL appended.
	 */
	public final static String addCloseConnectionVariable(String stringBufferInString, boolean close) {
		StringBuffer finalStringBuffer = new StringBuffer(stringBufferInString);
		return close ? finalStringBuffer.append(PACKET_LABEL).toString() : finalStringBuffer.append(PACKET_LABEL).toString();
	}

    /**
     * Builds the async authentication request without getFixedStringBuffer, so it has no request
     * id, session id or action variable. The polling preference defaults to 2 and is multiplied by
     * 60, so with nothing stored the packet carries "120".
     */
    public static final BasePayloadObject getPacketForAsyncLogin(int screenWidth) {
        StringBuffer loginPacket = new StringBuffer();
        PacketsFactory.addVarAndValue(loginPacket, CLIENT_VARIABLE_LABEL, RalbezoActivity.clientType);
        PacketsFactory.addVarAndValue(loginPacket, VERSION_VARIABLE_LABEL, RalbezoActivity.numeric_version);
        PacketsFactory.addVarAndValue(loginPacket, LANGUAGE_VARIABLE_LABEL, RalbezoActivity.language_code);
        // LAST_RCVD_MSG_VARIABLE_LABEL is written here and again further down with the stored id,
        // so the packet holds two pairs with that name and the stored id comes second.
        PacketsFactory.addVarAndValue(loginPacket, LAST_RCVD_MSG_VARIABLE_LABEL, "");
        int lastSpecialServiceMessageReceivedId = RalbezoPreferences.getIntPreference(RalbezoContextFactory.getContext(), LAST_SPECIAL_SERVICE_MESSAGES_RECEIVED_ID, 0);
		if(lastSpecialServiceMessageReceivedId > 0) {
			PacketsFactory.addVarAndValue(loginPacket, LAST_SPECIAL_SERVICE_MESSAGES_RECEIVED_ID, String.valueOf(lastSpecialServiceMessageReceivedId));
		}
        PacketsFactory.addVarAndValue(loginPacket, RALBEZO_USERNAME_VARIABLE_LABEL, RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), RALBEZO_USERNAME_VARIABLE_LABEL, ""));
        String finalPassword = Util.cipher(RalbezoPreferences.getRalbezoPassword(RalbezoContextFactory.getContext()), RALBEZO_PASSWORD_VARIABLE_LABEL);
        PacketsFactory.addVarAndValue(loginPacket, RALBEZO_PASSWORD_VARIABLE_LABEL, finalPassword);
        // polling interval preference is stored in minutes, sent in seconds
        PacketsFactory.addVarAndValue(loginPacket, POLLING_VARIABLE_LABEL, Integer.toString(RalbezoPreferences.getIntPreference(RalbezoContextFactory.getContext(), "", 2)*60));
        // The last received message id is read as a long, with 0 when nothing is stored, and sent
        // as decimal text.
        long lastReceivedMsgId = RalbezoPreferences.getLongPreference(RalbezoContextFactory.getContext(), "", 0L);
        PacketsFactory.addVarAndValue(loginPacket, LAST_RCVD_AUTH_VARIABLE_LABEL, "");
        PacketsFactory.addVarAndValue(loginPacket, LAST_RCVD_MSG_VARIABLE_LABEL, ""+lastReceivedMsgId);
        PacketsFactory.addVarAndValue(loginPacket, WIDTH_VARIABLE_LABEL, Integer.toString(screenWidth));
        // Sent to the host under UP_ASYNC_DOMAIN_VARIABLE, which here has its own built-in
        // fallback.
        return new BasePayloadObject(ASYNC_AUTHENTICATION, loginPacket.toString(), RalbezoPreferences.getStringPreference(RalbezoContextFactory.getContext(), UP_ASYNC_DOMAIN_VARIABLE, "p.messaging-host.example"));
    }

	/**
	 * Appends PACKET_LABEL to a finished request. String.valueOf turns a null request into the
	 * text "null" instead of throwing.
	 */
	public static String addPacketIntegrityControlVariable(String request) {
		return new StringBuilder(String.valueOf(request)).append(PACKET_LABEL).toString();
	}
	
    //used to add all the structure array for services and for recipients 
	//for the message
    public static void addStructureArrayToPayload(StringBuffer oldPacket, BasePayloadObject[] array, String stringAtTheBeginning) {
        // A null array is skipped and an empty one adds nothing. Element j adds its pairs under
        // index j, in array order.
        if(array != null) {
            for(int j = 0; j < array.length ; j++) {
                // Each element supplies its own name-to-value table, which is why only
                // BasePayloadObject subclasses can be flattened here.
                Hashtable<String, String> completePacketsAndValue = array[j].getDataForProtocolStructure();
                // Passing j as pos selects the indexed naming in
                // serializeVariablesToStringBufProtocol.
                PacketsFactory.serializeVariablesToStringBufProtocol(oldPacket, stringAtTheBeginning, completePacketsAndValue, j);
            }
        }
    }
    
    //transform the hashtable used to save variables and values in the structure array
    //into the string for the transmission
    private final static void serializeVariablesToStringBufProtocol(StringBuffer sb, String label, Hashtable<String, String> hashtableOfPair, int pos) {
        // Hashtable gives no defined key order, so the pairs of one element may come out in any
        // order and only the index ties them together. A Hashtable cannot hold null keys or
        // values, so each value passed on is non-null.
        Enumeration<String> variables = hashtableOfPair.keys();
        while(variables.hasMoreElements()) {
            String key = variables.nextElement();
            String value = hashtableOfPair.get(key);
            StringBuffer dataVariable = new StringBuffer();
            if(pos >= 0) {
            	// The name is the label, the SURNAME delimiter, the index, the NUMBER delimiter,
            	// the key and the SURNAME delimiter again. For example, label L, index 2 and key k
            	// give L+S+"2"+N+k+S, where S and N are those two constants.
            	dataVariable.append(label);
            	dataVariable.append(ANALYZE_AB_CONTACT_SURNAME_LABEL);
            	dataVariable.append(pos);
            	dataVariable.append(ANALYZE_AB_CONTACT_NUMBER_LABEL);
            	dataVariable.append(key);
            	dataVariable.append(ANALYZE_AB_CONTACT_SURNAME_LABEL);
                PacketsFactory.addVarAndValue(sb, dataVariable.toString(), value);
            } else {
            	dataVariable.append(label);
            	dataVariable.append(ANALYZE_AB_CONTACT_SURNAME_LABEL);
            	dataVariable.append(key);
            	dataVariable.append(ANALYZE_AB_CONTACT_SURNAME_LABEL);
                PacketsFactory.addVarAndValue(sb, dataVariable.toString(), value);
            }
        }
    }
}
