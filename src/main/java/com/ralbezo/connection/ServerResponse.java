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
 * Holds one parsed server reply. The numeric result code comes from "r", underscore-free variables
 * go in m_simpleVar, and arrays and structures go in m_complexVar.
 */
public class ServerResponse implements Serializable
{
    public static final String RESPONSE_CODE_LABEL = "r";
    public static final char RESPONSE_SEPARETOR = '\n';
    
    /**
     * General ok values
     */
    public static final int OK_GENERIC = 20; 
    public static final int OK_CONNECTION_TEST = 21;
    public static final int OK_MESSAGE_SENT = 22;
    public static final int OK_MAIL_SENT = 23;
    public static final int OK_FIRST_SMS_FREE = 24;
    public static final int OK_CAPTCHA = 25;
    
    /**
     * General ko errors
     */    
    public static final int KO_CONNECTION = 10;
    public static final int KO_SEND_DATA = 11;
    public static final int KO_AUTHORIZATION = 12;
    public static final int KO_SERVER_DOWN = 13;
    public static final int KO_NO_RESPONSE = 14;
    public static final int KO_COMMUNICATION_PROBLEMS = 15; 
    public static final int KO_ERROR_CREATING_REQUEST = 16;
    
    /*
     * General input errors 
     */
    public static final int KO_DUPLICATE_REQUEST = 30;
    public static final int KO_WRONG_INPUT = 31;    
    
    /*
     * Send Error code
     */
    public static final int KO_RECIPIENT_NOT_VALID = 32;
    public static final int KO_TEXT_TOO_LONG = 34;
    public static final int KO_RECIPIENT_INTERNATIONAL = 33; 
    
    /*
     * Ralbezo errors
     */
    public static final int KO_RALBEZO_WRONG_USER_OR_PASS = 35;
    public static final int KO_RALBEZO_EMAIL_NOT_VALIDATED = 36;
    
    /*
     * Service errors
     */
    public static final int KO_SERVICE_WRONG_USER_OR_PASS = 37;
    public static final int KO_SERVICE_INCOMPLETE_REGISTRATION = 38;
    public static final int KO_SERVICE_MISS_AT_IN_USER = 39; 
    public static final int KO_SERVICE_WRONG_EMAIL = 40;
    public static final int KO_FREE_MESSAGE_LEFT = 41;
    public static final int KO_FREE_CREDIT_LEFT = 42;
    
    /*
     * Send sms Vodafone
     */
    public static final int KO_RECIPIENT_NOT_VODAFONE = 43;
    public static final int KO_WRONG_VODAFONE_SENDER = 44;
    public static final int KO_WRONG_VODAFONE_BM = 45; 
    public static final int KO_RECIPIENT_NOT_TIM = 46;
     
    /*
     * Old send message error
     */
    public static final int KO_MAX_SMS_RECIPIENT = 47;    
    
    /**
     * Captcha errors
     */
    public static final int KO_CAPTCHA_WRONG_CODE = 48;
    public static final int KO_CAPTCHA_WRONG_LENGTH = 49;
    public static final int KO_CAPTCHA_TIMEOUT = 50;
    public static final int KO_CAPTCHA_MAX_TRIES = 51;
    public static final int KO_CAPTCHA_GENERIC_ERROR = 52; 
    
    /**
     * Allocation errors
     */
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
    
    /**
     * Servers errors
     */    
    public static final int KO_USERNAME_NOT_REGISTERED = 69;
    public static final int KO_GENERIC_ERROR = 70;
    public static final int KO_SERVICE_DOWN = 71;
    public static final int KO_TEMPORARY_FAILURE = 72;
    public static final int KO_SERVICE_NOT_MORE_AVAILABLE = 73;
    public static final int KO_OLD_VERSION = 74; 
    public static final int KO_MAINTENANCE = 75;
    public static final int KO_FREE_END = 76;
    public static final int KO_SERVICE_TESTING = 77;
    
    /**
     * Ban errors
     */
    public static final int KO_USER_BANNED = 78;
    public static final int KO_USER_BANNED_SMS_RALBEZO = 79;
    
    /**
     * Ralbezo credit errors
     */
    public static final int KO_MESSAGES_NEVER_BOUGHT = 90;
    public static final int KO_NO_MESSAGE_LEFT = 91;
    public static final int KO_SENDER_NOT_SETTED = 92;
    public static final int KO_SENDER_NOT_VERIFIED = 93; 
    
    /**
     * Ralbezo payment plan erros
     */
    public static final int KO_SKEBBYOUT_MAINTENANCE = 94;
    public static final int KO_ORDER_BLOCKED = 95;
    public static final int KO_CONTRACT_RECESS = 96;
  
    /**
     * General input errors, 2nd part
     */    
    public static final int KO_WRONG_COMMAND = 98;
    public static final int KO_TOO_MANY_RECIPIENTS = 99;
    public static final int KO_INCOMPLETE_REQUEST = 100;
    public static final int KO_DOUBLE_RECIPIENT = 101; 
    
    /**
     * Credit moving KO messages
     */
    public static final int KO_CREDIT_MOVING_NOT_ENOUGH_MONEY = 110;
    public static final int KO_CREDIT_MOVING_NOT_VALID_PHONE = 111;
    public static final int KO_CREDIT_MOVING_NOT_VALID_USERNAME = 112;
    public static final int KO_CREDTI_MOVING_NOT_ALLOWED = 113;
    public static final int KO_CREDIT_MOVING_NO_TO_YOURSELF = 114;
    
    /**
     * RalbezoIn errors
     */
    public static final int KO_SKEBBYIN_NUMBER_NOT_PRESENT = 120;
    public static final int KO_SKEBBYIN_NOT_YET_AUTHORIZED = 121;
    public static final int KO_SKEBBYIN_NOT_AUTHORIZED = 122;
    public static final int KO_SKEBBYIN_USERNAME_NOT_PRESENT = 123;
    public static final int KO_SKEBBYIN_PN_USERNAME_WRONG_ASSOCIATION = 124;
    public static final int KO_SKEBBYIN_GENERIC_ERROR = 125;
    public static final int KO_SKEBBYIN_WRONG_SENDER = 126;
    public static final int KO_SKEBBYIN_RECIPIENT_NO_BUZZ = 127;
    
    /**
     * Invitation credits
     */
    public static final int KO_INVITE_LIMIT_NUMBER_REACHED = 140;
    
    /**
     * Status authorization update required
     */
    public static final int KO_STATUS_UPDATE_AUTHORIZATIONS_MISSING = 153;
    
    /**
     * Tmp password 
     */
    public static final int KO_ACTIVATION_CODE_SMS_LIMIT_REACHED = 170;
    public static final int KO_ACTIVATION_CODE_WRONG = 171;
    public static final int KO_NO_VERIFICATION_CODE_FOUND = 172;
    public static final int KO_VERIFICATION_FOR_CHANGE_PWD_WRONG = 173;
    public static final int KO_CODE_FOR_CHANGE_PASSWORD_LIMIT_REACHED_USER_NO_EMAIL = 174;
    public static final int KO_CODE_FOR_CHANGE_PASSWORD_LIMIT_REACHED_USER_WITH_EMAIL = 175;
    public static final int KO_CODE_NOT_PRESENT_FOR_CHANGE_PASSWORD = 176;
    
    /**
     * Payment server errors
     */
    public static final int KO_PAYMENT_SERVER_GENERIC_ERROR = 180;
    public static final int KO_CARD_NUMBER_NOT_VALID = 181;
    public static final int KO_WRONG_SECURE_CODE = 182;
    public static final int KO_EXPIRED_CARD = 183;
    public static final int KO_PURCHASE_DATA_NOT_VALID = 184;
    public static final int KO_USER_DATA_NEEDED = 185;
    public static final int KO_PURCHASE_GENERIC_ERROR = 186;
    
    /**
     * Pin errors
     */
    public static final int KO_PIN_NOT_VALID = 190;
    public static final int KO_PIN_ALREADY_USED = 191;
    public static final int KO_PIN_NO_MORE_ATTEMPTS = 192;
    public static final int KO_PIN_LENGTH_NOT_VALID = 193;
    
    /**
     * Other errors
     */
    public static final int KO_PROFILE_ZIP_CODE_NOT_VALID = 210;    
    
    public static final int KO_SERVICE_UNAVAILABLE = 1000;
    
    public static final int KO_RADIO_TURNED_OFF = 1001;
    
    
    
    /**
     * Update needed labels
     */
    public static final String UPDATE_OPTIONAL = "1";        
    public static final String UPDATE_WITH_QUESTION = "2";
    public static final String UPDATE_MANDATORY = "3";
    public static final String UPDATE_SERVICES_OPTIONAL = "4";
    public static final String UPDATE_SERVICES_HIDDEN = "5";
    /**
     * newVersionAvailable treats only this value as "no update".
     */
    public static final String UPDTAE_NOT_AV = "0";
    
    
    private static String LOG_TAG = ServerResponse.class.getCanonicalName(); 
    
    private Hashtable<String, String> m_simpleVar = new Hashtable<String, String>();
    private Hashtable<String, ProtocolObject> m_complexVar = new Hashtable<String, ProtocolObject>();

    /**
     * Stays KO_NO_RESPONSE when the response has no "r" entry. Tables are not cleared between
     * parses, so parsing twice into one object merges the variables.
     */
    private int m_resultCode = KO_NO_RESPONSE;
    
    private String m_responseText;
    
    
    /**
     * Take an input string, with a new protocol representation, and populate all data structures
     * with the data.
     * 
     * The new protocol works in this manner:
     * Each field is transmitted as a couple variable name - variable value separeted by an =
     * Each couple is separeted by &
     * 
     * Simple values are transmitted as variable_name = variable_value
     * 
     * Array values are the result of the concatenation of all values added to an array reference
     * therefore they are transmitted as variable_name_ = field 11.1@field 12.1@field13.1
     * 
     * When the array is composed by multiple fields (so multiple structures) each field value is transmitted as
     * variable_name_field_name1, all field 1 values for each struct are concatenated in an array and then
     * passed to the Array abstraction
     * In the next array element, field name 1 and field name 2 are amybe both included
     * 
     * So 1) One substructure is composed as buzz_n_title=laksdklas&buzz_n_body=laskdklas&buzz_n_link=klasdklas&buzz_n_reply=aklajd&
     * where all tokens (title, body, link, reply) have multiple values for the n.th element for this buzz 
     * 
     *    2) Multiple array are composed as : ids=ssde&dates=dsd$de$dede&mssgs=www&num=ssd
     *    
     *    3) Single structure are composed as varname1_regularvarname=field_value&varname2_regularvarname=field_value (without final &) 
     *      => The new protocol hasn't so much embedded sub structures it has embedded array of structures but this is took in consideration
     * Structures and arrays are stored in different HashTables                                                         
     * 
     * @param responseText
     */
    public void parseResponseNewProtocol(final String responseText)
    {
        // Stored before any check, so the raw text is available even when parsing fails.
        m_responseText = responseText;
        
        try
        {
            // Just check if the response is null or empty
            if (Util.isNullOrEmpty(responseText)) m_resultCode = ServerResponse.KO_NO_RESPONSE;
            else
            {
                // Split the entire string by the & and check if you don't have space to manage
                String[] allEntityFromTextResponse = TextUtils.split(responseText, "&");
                if (allEntityFromTextResponse.length == 0) m_resultCode = ServerResponse.KO_COMMUNICATION_PROBLEMS;
                else
                {
                    for (int k = 0; k < allEntityFromTextResponse.length; k++)
                    {
                        // Split the variable name and the variable value value and check if just two exists.
                        // If no, something is wrong
                        String[] nameAndValueForAVarialbe = TextUtils.split(allEntityFromTextResponse[k], "=");
                        
                        // Exactly one '=' is required. A value with an unencoded '=' splits into
                        // three parts, and an empty entry such as the one between "&&" has no
                        // parts. Either one rejects the whole response. Variables stored before
                        // this point stay in the tables.
                        if (nameAndValueForAVarialbe.length != 2) 
                        {
                            m_resultCode = ServerResponse.KO_COMMUNICATION_PROBLEMS;
                            
                            return;
                        }
                        
                        // If you don't have "_" in the first field, you have a simple values that doesn't 
                        // need to be managed with complex data structure, we should store it in a simple HashTable
                        if (nameAndValueForAVarialbe[0].indexOf("_") == -1) 
                        {
                            try
                            {
                                manageSimpleVar(nameAndValueForAVarialbe);
                            }
                            catch (NumberFormatException e)
                            {
                                m_resultCode = ServerResponse.KO_COMMUNICATION_PROBLEMS;
                                return;
                            }
                        }
                        else 
                        {
                            manageComplexVar(nameAndValueForAVarialbe);
                        }
                    }
                    
                    // Runs only after every entry parsed. A malformed Array here replaces whatever
                    // code the "r" entry set, so a response carrying r=22 can still end as
                    // KO_COMMUNICATION_PROBLEMS.
                    checkResponseValidity();
                }
            }
        }
        catch (Exception ex)
        {
            // Only logs the error. m_resultCode keeps its last value, which may be the "r" code, a
            // KO code or the initial KO_NO_RESPONSE, and any partly filled tables are kept.
            Log.e(LOG_TAG, "Error parsing the server response", ex);
        }
    }
    
    /**
     * Manage a simple variable
     * 
     * @param nameAndValueForAVarialbe
     * @throws NumberFormatException
     */
    private void manageSimpleVar(final String[] nameAndValueForAVarialbe) throws NumberFormatException
    {
        // The result code is kept in m_resultCode and never stored in m_simpleVar. If "r" appears
        // twice, the last one wins.
        if (nameAndValueForAVarialbe[0].equals(RESPONSE_CODE_LABEL))
        {
            m_resultCode = Integer.parseInt(nameAndValueForAVarialbe[1]);
        }
        else
        {
            // Empty values are never stored, so getters see null for a variable sent as "name=".
            // For repeated names, the last non-empty value replaces the earlier one.
            if (!Util.isNullOrEmpty(nameAndValueForAVarialbe[1]))
            {
                String decodedValue = Util.urlAndUTF8Decode(nameAndValueForAVarialbe[1]);
                m_simpleVar.put(nameAndValueForAVarialbe[0], decodedValue);
            }
        }
    }
    
    
    private void manageComplexVar(final String[] nameAndValueForAVarialbe)
    {
        // If I have a variable that ends with "_" is an array added to the array reference I should handle
        if (nameAndValueForAVarialbe[0].endsWith("_"))
        {
           manageSimpleArrayValue(nameAndValueForAVarialbe);
        }
        else
        {
           // The other scenarios when I've a char at the end of the string who could be an integer
           // and so I deal with an array of structure
           int lastChar = nameAndValueForAVarialbe[0].charAt(nameAndValueForAVarialbe[0].length() - 1);
           
           // A variable is in the form name_nameofstructirevariable, therefore I can compute where the _ exists
           // because the first part is the name of the group, at the end of it I've the _ and after I've the
           // nameofstructirevariable is this is a structure variable
           int indexOfUnderscore = nameAndValueForAVarialbe[0].indexOf("_");
           
           // 48..57 are the character codes of '0'..'9'. A trailing digit marks one field of the
           // n-th structure in an array of structures. Any other last character means a plain
           // structure field.
           if (48 <= lastChar && lastChar <= 57)
           {    
               manageArrayOfStructure(nameAndValueForAVarialbe, indexOfUnderscore);
           }
           else
           {
               manageStructure(nameAndValueForAVarialbe);
           }
        }
    }
    
    /**
     * Manage the adding of an array of structures
     * Search for the last part of the name (the trailing digits) that is an id of the position in the array
     * and store it
     * Search for the part of the name after the _ and before the digits, the current field of a struct (in the array) 
     * and store it as well
     * Search for the first part of the name (where _ exists) and use it as array of structure reference 
     * 
     * @param nameAndValueForAVarialbe name and value for the passed variable
     * @param indexOfUnderscore index of the underscore computed for this variable
     */
    private void manageArrayOfStructure(final String[] nameAndValueForAVarialbe, int indexOfUnderscore)
    {
        int indexAtTheEndOfThenumber = 0;
        
        // Find the trailing number at the end of the name, reading backward until the first non number char
        int lengthOfKey = nameAndValueForAVarialbe[0].length();
        int lastReadChar;
        // The order of the element inside the array
        String indexInArray = "";
        
        // I know that is a number so I start to search it inside the useful string 
        // backward from the end of the string to search for the number until the non number char
        for (indexAtTheEndOfThenumber = lengthOfKey - 1; indexAtTheEndOfThenumber >= 0; indexAtTheEndOfThenumber--)
        {
            // I can read the next char and check if it is a number
            lastReadChar = nameAndValueForAVarialbe[0].charAt(indexAtTheEndOfThenumber);
            
            // If belongs to the number set
            if (48 <= lastReadChar && lastReadChar <= 57) indexInArray = (char) lastReadChar + indexInArray;
            else break;
        }
        
        // The caller only sends names whose last character is a digit, so this is always non-empty
        // on that path. The index stays a digit string and is not parsed as a number.
        if (!indexInArray.equals(""))
        {
           String nameOfArrayOfStructure = nameAndValueForAVarialbe[0].substring(0, indexOfUnderscore);
           // Example: "buzz_title12" gives array "buzz", field "title" (from after the first
           // underscore up to the last non-digit) and index "12". A name such as "buzz_12" leaves
           // an empty field name, so the entry is skipped below.
           String nameOfStructureVariable = nameAndValueForAVarialbe[0].substring(indexOfUnderscore + 1, indexAtTheEndOfThenumber + 1);
           
           Array newArrayOfStructure;
           Object arrayOfStructure = m_complexVar.get(nameOfArrayOfStructure); 
           
           // The array is created only once a non-empty field and value arrive, so a group sent
           // with only empty values never appears in m_complexVar.
           if (!Util.isNullOrEmpty(nameOfStructureVariable) && !Util.isNullOrEmpty(nameAndValueForAVarialbe[1]))
           {
               if (arrayOfStructure == null)
               {
                   newArrayOfStructure = new Array();
                   m_complexVar.put(nameOfArrayOfStructure, newArrayOfStructure);
               }
               else newArrayOfStructure = (Array) arrayOfStructure;
               
               String decodedValue = Util.urlAndUTF8Decode(nameAndValueForAVarialbe[1]);
                
               // Add the value for the current variable of the current structure
               newArrayOfStructure.addValueForAStructure(indexInArray, nameOfStructureVariable, decodedValue);
           }
        }
    }
    
    /**
     * A simple structure is this: struct1_field = field_value
     * 
     * Search the underscore, extract the structure name (a buzz) extract the structure variable name (title)
     * 
     * @param nameAndValueForAVarialbe
     */
    private void manageStructure(final String[] nameAndValueForAVarialbe)
    {
        int indexOfUnderscore;
        
        indexOfUnderscore = nameAndValueForAVarialbe[0].indexOf("_");
        
        String nameOfStructure = nameAndValueForAVarialbe[0].substring(0, indexOfUnderscore);
        String nameOfVariable = nameAndValueForAVarialbe[0].substring(indexOfUnderscore + 1);
        Object complexObject = m_complexVar.get(nameOfStructure);
        
        // Complex object can be null because this the structure name (bUzz) is added only if 
        // it is a non empty variable. 
        // So if complex Object is null and nameAndValueForAVarialbe[1] is not null I should 
        // create the struct object and add it to the HashMap
        if (!Util.isNullOrEmpty(nameAndValueForAVarialbe[1]))
        {
            String decodedValue = Util.urlAndUTF8Decode(nameAndValueForAVarialbe[1]);
            
            if (complexObject == null)
            {
                Structure newStructure = new Structure();
                newStructure.addVariableAndValue(nameOfVariable, decodedValue);
                m_complexVar.put(nameOfStructure, newStructure);
            }
            else if (complexObject instanceof Structure) 
            {
                ((Structure) complexObject).addVariableAndValue(nameOfVariable, decodedValue);
            }
        }        
    }
    
    /**
     * If it is a simple array value I manage it as mssgs_=123, therefore searching for the name 
     * of the array I just check the name crom the beginning to the last character of the entire string
     * (excluding the _)
     * 
     * @param nameAndValueForAVarialbe
     */
    private void manageSimpleArrayValue(final String[] nameAndValueForAVarialbe)
    {
        // The name is everything before the trailing _ (not included)
        String nameOfArray = nameAndValueForAVarialbe[0].substring(0, nameAndValueForAVarialbe[0].length() - 1);
        
        // Try to get the relative array, if it doesn't exist we've to create it  
        Object complexObject = m_complexVar.get(nameOfArray);
        Array array;
        
        // A bare "_" gives an empty array name and is ignored, as are empty values. If the name
        // already holds a Structure, the value is dropped.
        if (!Util.isNullOrEmpty(nameOfArray) && !Util.isNullOrEmpty(nameAndValueForAVarialbe[1]))
        {
            // If it doesn't exist create and add to the struct HashTable
            if (complexObject == null)
            {
                array = new Array();
                String decodedValue = Util.urlAndUTF8Decode(nameAndValueForAVarialbe[1]);
                // Values are appended in the order the entries appear in the response text.
                array.addNewValue(decodedValue);
                m_complexVar.put(nameOfArray, array);
            }
            else if (complexObject instanceof Array) 
            {
                String decodedValue = Util.urlAndUTF8Decode(nameAndValueForAVarialbe[1]);
                ((Array) complexObject).addNewValue(decodedValue);
            }
        }
    }
    
    public int getResponseCode() 
    {
        return m_resultCode;
    }

    /**
     * @param responseKo
     */
    public void setResponseCode(int responseKo)
    {
        this.m_resultCode = responseKo;
    }
    
    /**
     * Method used to check if the current response code is an erron in sending an operation
     * 
     * @return
     */
    public boolean isASendError(){
    	// True for every code except the two send OK codes and KO_SKEBBYIN_NOT_YET_AUTHORIZED.
    	// That KO code is not treated as a send error, while OK_GENERIC and the other OK codes
    	// are.
    	return m_resultCode != OK_MESSAGE_SENT && m_resultCode != OK_MAIL_SENT && m_resultCode != ServerResponse.KO_SKEBBYIN_NOT_YET_AUTHORIZED; 
    }
    
    /**
     * Method used to check to get a description of a erro code
     * 
     * @param params
     * @return
     */
    public String getErrorMessage(String[] params){
    	return getErrorStringFromCode(getResponseCode(), params);
    }
    
    
    
    /**
     * 
     * Returns the description of an error code.
     * 
     * @param code
     * @param params
     * @return
     */
    public static String getErrorStringFromCode(int code, String[] params) {
    	String showResult;
        switch(code)
        {
            case KO_AUTHORIZATION:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_authorizations);
                break;
                
            case KO_COMMUNICATION_PROBLEMS:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_communication_problem);
                break;
                
            case KO_SERVER_DOWN:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_server_down);
                break;
                
            case KO_USERNAME_NOT_VALID:
                showResult = RalbezoContextFactory.getContext().getString(R.string.ko_username_not_valid);
                break;
                
            case KO_RALBEZO_WRONG_USER_OR_PASS:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_wrong_ralbezo_username_or_pass);
                break;
                
            case KO_PASSWORD_TOO_SHORT:
                showResult = RalbezoContextFactory.getContext().getString(R.string.err_pass_less_than_5);
                break;
                
            case KO_PASSWORD_EQUAL_USERNAME:
                showResult = RalbezoContextFactory.getContext().getString(R.string.err_username_password_equal);
                break;
                
            case KO_USERNAME_TOO_SHORT:
                showResult = RalbezoContextFactory.getContext().getString(R.string.err_username_less_than_3);
                break;
                
            case KO_PASSWORD_TOO_SIMPLE:
                showResult = RalbezoContextFactory.getContext().getString(R.string.err_password_too_simple);
                break;
                
            case KO_EMAIL_NOT_VALID:
                showResult = RalbezoContextFactory.getContext().getString(R.string.ko_email_not_valid);
                break;
                
            case KO_MAINTENANCE:
                String forumString = RalbezoContextFactory.getContext().getString(R.string.url_forum);
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_manteinance, forumString);
                break;
                
            case KO_RECIPIENT_NOT_VALID :
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_number_not_valid);
                break;
                
            case KO_RECIPIENT_INTERNATIONAL:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_international_number);
                break;
                
            case KO_TEXT_TOO_LONG:                                    
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_text_too_long);
                break;
            
            case KO_RECIPIENT_NOT_VODAFONE:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_recipient_not_vodafone);
                break;
                
            case KO_WRONG_VODAFONE_BM:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_vodafone_bm_fromnumber);
                break;
                
            case KO_WRONG_VODAFONE_SENDER:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_vodafone_fromnumber);
                break;
                
            // Both captcha codes share the wrong-code message.
            case KO_CAPTCHA_GENERIC_ERROR:
            case KO_CAPTCHA_WRONG_CODE:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_image_code_not_correct);
                break;
                
            case KO_CAPTCHA_TIMEOUT:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_image_timeout);
                break;       
                
            case KO_CAPTCHA_MAX_TRIES:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_image_attempts);
                break;
                
            case KO_WRONG_INPUT:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_incorrect_input);
                break;
                
            case KO_NO_RESPONSE:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_no_response);
                break;
            
            case KO_SERVICE_WRONG_USER_OR_PASS:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_user_or_pass_wrong);
                break;
            
            case KO_OLD_VERSION:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_old_version);
                break;
            
            case KO_WRONG_COMMAND:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_command_not_valid);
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
            
            // A service that is down and one no longer available show the same message.
            case KO_SERVICE_DOWN:
            case KO_SERVICE_NOT_MORE_AVAILABLE:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_service_down);
                break;
                
            case KO_FREE_END:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_free_period_ended);
                break;
            
            case KO_SERVICE_TESTING:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_service_in_testing);
                break;
            
            case KO_TEMPORARY_FAILURE:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_temporary_failure);
                break;
                
            case KO_MESSAGES_NEVER_BOUGHT:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_ralbezo_credits_never_bought_1);
            	break;
            	
            case KO_NO_MESSAGE_LEFT:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_ralbezo_credit_exhaust);
            	break;
            	
            // Connection and send-data failures show the same message.
            case KO_CONNECTION:
            case KO_SEND_DATA:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_connection);
            	break;
            
            case KO_ERROR_CREATING_REQUEST:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.error_request_data);
            	break;

            case KO_SESSION_ID_PHONE_NOT_VALID: 
                showResult = RalbezoContextFactory.getContext().getString(R.string.ko_session_id_not_valid);
                break;                
            
            case KO_NUMBER_ALREADY_ASSOCIATED:
                showResult = RalbezoContextFactory.getContext().getString(R.string.ko_number_already_associated);
                break;
                                
            case KO_USER_BANNED:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_banned); 
                break;              
                
            case KO_USER_BANNED_SMS_RALBEZO:
                showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_banned_sms_ralbezo);
                break;
                
            case KO_USERNAME_NOT_AVAILABLE:
                // This is the only case that reads params[0] without a check. For this code,
                // params must be non-null and hold at least one element, or the lookup throws.
                showResult = RalbezoContextFactory.getContext().getString(R.string.ko_username_not_available, params[0]);
                break;
                                
            case KO_NUMBER_NOT_VALID:  
                showResult = RalbezoContextFactory.getContext().getString(R.string.ko_number_not_valid);
                break;
            	
            case KO_INVITE_LIMIT_NUMBER_REACHED:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_invite_sms_limit_reached);
            	break;            	
            	
            case KO_SENDER_NOT_SETTED:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_pers_sender_not_setted, 
            			RalbezoContextFactory.getContext().getString(R.string.easy_sms_general_label),
                        RalbezoContextFactory.getContext().getString(R.string.about_site));
            	break;
            	
            case KO_SENDER_NOT_VERIFIED:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_pers_sender_not_verified,
            			RalbezoContextFactory.getContext().getString(R.string.easy_sms_general_label),
                        RalbezoContextFactory.getContext().getString(R.string.about_site));
            	break;
            	
            case KO_CREDIT_MOVING_NOT_ENOUGH_MONEY:
            	
            	String currency;
            	String creditRequired = "";
            	
            	// With null params or a null first element, only the first sentence and the "."
            	// are shown. A non-null but empty array still throws on params[0]. Example:
            	// params[0]="5" inserts "5 " followed by the currency string into the second
            	// sentence.
            	if(params != null && params[0] != null){
            		
            		currency = RalbezoContextFactory.getContext().getString(R.string.credit_move_currency);
            		creditRequired = RalbezoContextFactory.getContext().getString(R.string.ko_credit_moving_not_enough_money_2, params[0] + " " + currency);
            	}
            	
            	showResult = RalbezoContextFactory.getContext().getString(R.string.ko_credit_moving_not_enough_money_1) + creditRequired + ".";
            	break;
            	
            case KO_CONTRACT_RECESS:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_contract_ended, 
            			RalbezoContextFactory.getContext().getString(R.string.info_mail));

            	break;
            	
            case KO_ORDER_BLOCKED:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_billing_suspended, 
            			RalbezoContextFactory.getContext().getString(R.string.info_mail));

            	break;
            	
            case KO_SKEBBYOUT_MAINTENANCE:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_payment_manteinance);
            	break;
            	
            case KO_SKEBBYIN_NUMBER_NOT_PRESENT:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.ko_skebbyin_number_not_present);
            	break;
            case KO_SKEBBYIN_NOT_YET_AUTHORIZED:
            	// skebbyinName is declared in this case, but switch scope makes it visible in the
            	// cases below. Each of those cases assigns it before reading it, and any new case
            	// that uses it must do the same.
            	String skebbyinName = RalbezoContextFactory.getContext().getString(R.string.ralbezo_in_name);
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_ralbezo_in_not_yet_authorized, skebbyinName);
            	break;
            case KO_SKEBBYIN_NOT_AUTHORIZED:
            	skebbyinName = RalbezoContextFactory.getContext().getString(R.string.ralbezo_in_name);
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_ralbezo_in_not_authorized, skebbyinName);
            	break;
            case KO_SKEBBYIN_WRONG_SENDER:
            	skebbyinName = RalbezoContextFactory.getContext().getString(R.string.ralbezo_in_name);
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_ralbezo_in_sender_not_verified, skebbyinName);
            	break;
            case KO_SKEBBYIN_USERNAME_NOT_PRESENT:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.ko_skebbyin_username_not_present);
            	break;
            case KO_SKEBBYIN_PN_USERNAME_WRONG_ASSOCIATION:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.ko_skebbyin_pn_username_wrong_association);
            	break;
            case KO_SKEBBYIN_GENERIC_ERROR:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_ralbezo_in_generic_error);
            	break;            
            case KO_SKEBBYIN_RECIPIENT_NO_BUZZ:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_ralbezo_in_message_sent_without_buzz);
            	break;
            case KO_STATUS_UPDATE_AUTHORIZATIONS_MISSING:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_status_update_authorizations_missing);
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
            case KO_VERIFICATION_FOR_CHANGE_PWD_WRONG:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_verification_code_for_chg_pwd_wrong);
            	break;
            case KO_CODE_NOT_PRESENT_FOR_CHANGE_PASSWORD:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_verification_code_for_pwd_change_not_found);
            	break;
            case KO_RECIPIENT_NOT_TIM:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_number_not_tim);
            	break;
            case KO_FREE_CREDIT_LEFT:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_insufficient_credit);
            	break;
            case KO_PROFILE_ZIP_CODE_NOT_VALID:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.ko_profile_zip_code_not_valid);
            	break;
            	
            case KO_MAX_SMS_RECIPIENT:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_max_sms_recipient);
            	break;
            	
            case KO_TOO_MANY_RECIPIENTS:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_too_many_recipients);
            	break;
            case KO_FREE_MESSAGE_LEFT:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_exhaust_free_message);
            	break;
            case KO_DOUBLE_RECIPIENT:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.response_ko_double_recipient);
            	break;
            case KO_REG_EMAIL_ALREADY_REGISTERED:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.ko_reg_email_already_associated);
            	break;
            case KO_REG_INCOMPLETE_PN_REQUIRED:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.ko_reg_incomplete_phone_required);
            	break;
            case KO_SERVICE_UNAVAILABLE:
            	showResult = RalbezoContextFactory.getContext().getString(R.string.ko_service_unavailable);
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
    
    
    /**
     * Returns the live table, not a copy, so changes made by callers affect this response.
     */
    public Hashtable<String, String> getSimpleVar()
    {
        return m_simpleVar;
    }
    
    /**
     * Returns the live table. Values are Array for "_"-suffixed and digit-suffixed names, and
     * Structure for other underscored names.
     */
    public Hashtable<String, ProtocolObject> getComplexVar()
    {
        return m_complexVar;
    }
    
    public String getResponseText()
    {
        return m_responseText;
    }
    
    /**
     * Check if the new protocol response was well formed, so if all structures has all variable filled in 
     */
    private void checkResponseValidity()
    {
        if (m_complexVar != null)
        {
            Object element;
            Enumeration<String> enumOfComplexVar = m_complexVar.keys();
            
            while (enumOfComplexVar.hasMoreElements())
            {
                element = m_complexVar.get(enumOfComplexVar.nextElement());
                
                // Only Arrays are validated, and Structures are never checked. The first malformed
                // Array stops the scan.
                if (element instanceof Array && !((Array) element).isWellFormed())
                {
                    m_resultCode = ServerResponse.KO_COMMUNICATION_PROBLEMS;
                    break;
                }           
            }
        }
    }
    
    public boolean newVersionAvailable()
    {
        String updateAppVar = m_simpleVar.get("u");
        
        // Any non-empty value other than "0" after trimming counts as an update. This includes
        // "1".."5" and any unknown value.
        return !Util.isNullOrEmpty(updateAppVar) && !updateAppVar.trim().equals(UPDTAE_NOT_AV);
    }
    
    public boolean sitePromotionAvailable()
    {
        String sitePromotionvar = m_simpleVar.get("s");
        
        // True only when the trimmed value is exactly "1".
        return !Util.isNullOrEmpty(sitePromotionvar) && sitePromotionvar.trim().equals("1");
    }
    
    public boolean personalPromotionAvailable()
    {
        String personalPromotionVar = m_simpleVar.get("p");
        
        return !Util.isNullOrEmpty(personalPromotionVar) && personalPromotionVar.trim().equals("1");
    }
    
    /**
     * Method used to get the image from the response
     * 
     * @return
     */
    public byte[] getCaptchaImage() throws RalbezoException
    {
        try
        {
            String imageBytes = m_simpleVar.get("i");
            
            byte[] decodedImage = Base64.decode(imageBytes);
            
            // Check if the image is empty
            if(decodedImage == null || decodedImage.length == 0)
            {
                throw new RalbezoException("The returned decoded byte string is empty");
            }
            
            return decodedImage;
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, e.getMessage(), e);
            // Every failure reaches the caller as this one exception, and the cause is only
            // logged.
            throw new RalbezoException("Decoding of image failed");
        }
    }
    
    /**
     * Method used to get the command field in the response.
     * 
     * @return
     */
    public String getAsyncCommand(){
    	
    	String command = null;
    	
    	if(m_simpleVar != null){
    		// Null when "a" was absent or sent empty, since empty values are never stored.
    		command = m_simpleVar.get("a");
    	}
                
        return command;
    }
    
    /**
     * Method used to parse the answer from server in order to check
     * if there is a gift message alert for the user.
     */
	public void checkForGiftMessageAlert() 
	{
		Hashtable<String, String> hashResponse = getSimpleVar();
		
		if(hashResponse != null)
		{
			String x = hashResponse.get("g");
			
			// A missing "g", or one sent empty and so never stored, resets "gm" to 0. A
			// non-numeric value only logs and leaves the stored preference unchanged.
			if(x != null){
				try 
				{
					int total = Integer.parseInt(x);
					RalbezoPreferences.saveIntPreference(RalbezoContextFactory.getContext(), "gm", total);
				} 
				catch (Exception e) { Log.e(LOG_TAG, e.getMessage(), e); }
			}else{
				RalbezoPreferences.saveIntPreference(RalbezoContextFactory.getContext(), "gm", 0);
			}
		}			
	}
}
