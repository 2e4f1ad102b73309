/*
 * Describes a message-sending service as a set of limits and options (text length, segment
 * lengths, captcha rules, image size, cost, credentials). initializeBy loads these from a Cursor
 * and getContentValues writes them back under column names. Static helpers classify a numeric
 * service id without an instance, either by comparing it with the id constants or by checking
 * whether it is 10 or above. Instance methods use the loaded id, name and limits to validate a
 * recipient, choose the maximum text length and build the text returned by getTextForChangeSign.
 */
package com.ralbezo.structure;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralbezo.R;
import com.ralbezo.exception.RalbezoException;
import com.ralbezo.util.RalbezoContextFactory;
import com.ralbezo.util.Util;

import java.io.Serializable;

public class Service implements Serializable {

    /**
     * Given a service ID it will return true if the service requires the username and the password<br>
     * It works until the IDs start from 10 and the first ID is 10<br>
     * If this will change in the future should be rewrite the function in a different way
     * @param pFKServiceId The service ID
     */
    public static boolean isServiceRequiringUsernameAndPassword(int pFKServiceId){
        // Integer division makes this true for any id from 10 upward: 9/10 is 0, so false, and
        // 15/10 is 1, so true; negative ids give 0 or less and return false.
        return pFKServiceId / 10 >= 1;
    }

    public static boolean isPossibleSpecifyNumberOfSMS(int id){
        // Only an id equal to SMS_SERVICE, whose value is 1, qualifies; that is the same value as
        // RALBEZO_SIM_ID.
        return id == Service.SMS_SERVICE;
    }

    public final static int RALBEZO_SIM_ID 			= 1;
    public final static int SKEBBYOUT_FIXED_ID  	= 2;
    public final static int SKEBBYOUT_DYNAMIC_ID 	= 3;
    public static final int RALBEZO_IN_ID 			= 4;

    public final static int ALICE_ADSL				= 10;
    public final static int VODAFONE_IT				= 11;
    public final static int TIM_IT					= 12;
    public final static int TIN_IT					= 13;
    public final static int VODAFONE_BY_MAIL        = 14;
    public final static int MMS_VODAFONE            = 15;

    public final static int TEST		= 9;

    public final static int SPECIAL_SERVICE_SIMIL_FOCUS        =  1;
    public final static int SPECIAL_SERVICE_TWITTER_COMMANDS   =  2;

    /**
     * Every id except RALBEZO_SIM_ID may be removed.
     */
    public static boolean canBeDeletedDuringServicesUpdate(int fkServiceID){
        return fkServiceID != RALBEZO_SIM_ID;
    }

    public static boolean differentFromRalbezoService(int fkServiceID){
        // Uses the same test as isServiceRequiringUsernameAndPassword: ids below 10, such as
        // RALBEZO_IN_ID 4, return false, and ids of 10 and above return true.
        return fkServiceID / 10 >=1;
    }

    public boolean createAccountIfAddTheService(){
        // A Service built by either constructor keeps typeOfService at 1 and returns false until
        // initializeBy loads 2 from column 13.
        return typeOfService == 2;
    }

    public static String getDefaultSenderForService(int fkServiceId) {
        return null;
    }

    public static boolean isAServiceRequiringEmail(int fkServiceId) {
        return fkServiceId == VODAFONE_BY_MAIL;
    }

    public static boolean canDeleteSentMessageOnTheWeb(int fkServiceId){
        // True for exactly two ids, ALICE_ADSL and TIN_IT.
        return fkServiceId == ALICE_ADSL || fkServiceId == TIN_IT;
    }

    /**
     * Return true if the given service contains a from field on the message that is possible to send
     *
     * @param fkServiceId
     */
    public static boolean showFromField(int fkServiceId) {
        return fkServiceId == VODAFONE_IT;
    }

    /**
     * Return true if the given service contains a CC field where is possible to add multiple receivers to the mail sent
     *
     * @param fkServiceId
     */

    public static boolean showCCField(int fkServiceId) {
        return fkServiceId == VODAFONE_BY_MAIL;
    }

    public final static byte SMS_SERVICE 	       = 1;
    public final static byte STATUS_UPDATE_SERVICES = 2;

    public final static byte NUMBER_OF_FIELD 	= 12;

    public final static byte ALL 	= 99;

    public final static byte SMS_LIMIT          = 5;

    public final static byte  STATUS_UPDATE_SERVICE_CRED_NEEDED = 1;
    public final static byte  STATUS_UPDATE_SERVICE_CRED_NOT_NEEDED_AT_FIRST = 2;
    public final static byte  STATUS_UPDATE_SERVICE_NO_CRED_NEEDED = 0;

    public static final int FACEBOOK_ID = 101;
    public static final int TWITTER_ID = 100;
	public static final int SERVICE_SMS_COMMAND = 200;
	public static final int SERVICE_TWITTER_COMMAND = 201;

    public static final int[] TYPE_OF_SPECIAL_SERVICE_RECOGNIZED = {
        Service.SPECIAL_SERVICE_SIMIL_FOCUS,
        Service.SPECIAL_SERVICE_TWITTER_COMMANDS
    };

    public static final int[] RALBEZO_FIXED_SERVICES = {
    };

	public final static int DEF_COST_FOR_CLASSIC = 8;
    public final static int DEF_COST_FOR_BASIC = 6;

    /**
     * These are static, so one value is shared by every Service; each starts at 0, while the
     * DEF_COST constants above hold the fixed values 8 and 6.
     */
    public static int ralbezo_in_sms_cost = 0;
    public static int ralbezo_classic_sms_cost = 0;
    public static int ralbezo_basic_sms_cost = 0;
    public long dbId = -1;
    public int id = -1;
    public int sequenceId = -1;
    public String name = "";
    public boolean onlyItalianNumber = false;
    public int captchaLength = 0;
    public boolean signInMessage = false;
    public String description = "";
    public int firstMessageSegmentLength = 0;	 //if value is 0 then counter for number of SMS will not be displayed
    public int furtherMessageSegmentLength = 0;
    public boolean captchaCaseSensitive = false;
    public int maxTextLength = 0;
    public boolean numericUsername = false;
    public int typeOfService = 1;
    public int maxImageSize = -1;
    public boolean alwaysInList = false;
    public int costForSMS = 0;
    /**
     * Defaults to STATUS_UPDATE_SERVICE_CRED_NEEDED (1) until initializeBy reads column 17.
     */
    public int credentialsRequired = STATUS_UPDATE_SERVICE_CRED_NEEDED;
    public boolean canSendImage = false;
    public int lengthOfLinkForImage = 0;

    public Service(){}

    /**
     * Fills only the twelve fields it is given: dbId stays -1, and typeOfService and the image,
     * cost and credential fields keep their declared defaults. The byte captcha digit count widens
     * to int, and the String parameter isCreditOrderServices is stored as description.
     */
    public Service(int associazioneAbMittentiId,
                   int ordine, String etichetta, boolean soloNumeroItaliano,
                   int numeroMassimoDiCaratteriNelMessaggio, byte risultatoCifreCaptcha, boolean firmaMessaggio,
                   String isCreditOrderServices, int primoScattoPrimoMessaggio,
                   int primoScattoSecondoMessaggio, boolean captchaCaseSensitive,
                   boolean usernameNumerico) {

        this.id = associazioneAbMittentiId;
        this.sequenceId = ordine;
        this.name = etichetta;
        this.onlyItalianNumber = soloNumeroItaliano;
        this.maxTextLength = numeroMassimoDiCaratteriNelMessaggio;
        this.captchaLength = risultatoCifreCaptcha;
        this.signInMessage = firmaMessaggio;
        this.description = isCreditOrderServices;
        this.firstMessageSegmentLength = primoScattoPrimoMessaggio;
        this.furtherMessageSegmentLength = primoScattoSecondoMessaggio;
        this.captchaCaseSensitive = captchaCaseSensitive;
        this.numericUsername = usernameNumerico;
    }

    /**
     * Reads twenty columns by position, 0 through 19, so the query must list them in this order;
     * columns 4, 6, 10, 12, 15 and 18 are 0/1 flags where any value other than 1 means false.
     */
    public void initializeBy(Cursor rowFoundOnDB){
        this.dbId = rowFoundOnDB.getLong(0);
        this.id = rowFoundOnDB.getInt(1);
        this.sequenceId = rowFoundOnDB.getInt(2);
        this.name = rowFoundOnDB.getString(3);
        this.onlyItalianNumber = rowFoundOnDB.getInt(4) == 1;
        this.captchaLength = rowFoundOnDB.getInt(5);
        this.signInMessage = rowFoundOnDB.getInt(6) == 1;
        this.description = rowFoundOnDB.getString(7);
        this.firstMessageSegmentLength = rowFoundOnDB.getInt(8);
        this.furtherMessageSegmentLength = rowFoundOnDB.getInt(9);
        this.captchaCaseSensitive = rowFoundOnDB.getInt(10) == 1;
        this.maxTextLength = rowFoundOnDB.getInt(11);
        this.numericUsername = rowFoundOnDB.getInt(12) == 1;
        this.typeOfService = rowFoundOnDB.getInt(13);
        this.maxImageSize = rowFoundOnDB.getInt(14);
        this.alwaysInList = rowFoundOnDB.getInt(15) == 1;
        this.costForSMS = rowFoundOnDB.getInt(16);
        this.credentialsRequired = rowFoundOnDB.getInt(17);
        this.canSendImage = rowFoundOnDB.getInt(18) == 1;
        this.lengthOfLinkForImage = rowFoundOnDB.getInt(19);
    }

    /**
     * Writes every loaded field except dbId; booleans become 1 or 0, matching how initializeBy
     * reads them back.
     */
    public ContentValues getContentValues(){
        ContentValues contentValues = new ContentValues();

        contentValues.put("service_id", id);
        contentValues.put("sequence_id", sequenceId);
        contentValues.put("name", name);
        contentValues.put("only_italian", onlyItalianNumber ? 1 : 0);
        contentValues.put("max_text_length", maxTextLength);
        contentValues.put("captcha_length", captchaLength);
        contentValues.put("sign_in_msg", signInMessage ? 1 : 0);
        contentValues.put("description", description);
        contentValues.put("fst_msg_length", firstMessageSegmentLength);
        contentValues.put("fth_msg_length", furtherMessageSegmentLength);
        contentValues.put("captcha_case_sensitive", captchaCaseSensitive ? 1 : 0);
        contentValues.put("num_username", numericUsername ? 1 : 0);
        contentValues.put("type", typeOfService);
        contentValues.put("max_image_size", maxImageSize);
        contentValues.put("always_in_list", alwaysInList ? 1 : 0);
        contentValues.put("cost_for_sms", costForSMS);
        contentValues.put("cred_required", credentialsRequired);
        contentValues.put("can_send_image", canSendImage ? 1 : 0);
        contentValues.put("image_link_length", lengthOfLinkForImage);

        return contentValues;
    }

    /**
     * For Italian-only services, any RalbezoException from the Italian mobile check is replaced by
     * one carrying the localized err_recipient_not_italian message, read through the context from
     * RalbezoContextFactory. Other services call Util.correctNumber, and its exceptions reach the
     * caller unchanged.
     */
    public void checkNumberFor(String recipient) throws RalbezoException{
        if(onlyItalianNumber){
            try{
                Util.isItalyMobileCorrectNumber(recipient);
            }catch(RalbezoException e){
                throw new RalbezoException(RalbezoContextFactory.getContext().getString(R.string.err_recipient_not_italian));
            }
        }else{
            Util.correctNumber(recipient);
        }
    }

    public int getLogicId(){
        return id;
    }

    public void setLogicId(int ipAsId){

    }

    public boolean useMessageCounter(){
        // Depends on the first segment length alone; furtherMessageSegmentLength plays no part in
        // the decision.
        return firstMessageSegmentLength != 0;
    }

    /**
     * For TIN_IT the limit is 157 minus the given length, so 20 gives 137, and maxTextLength is
     * ignored; every other id returns maxTextLength and ignores the argument. A length above 157
     * gives a negative limit.
     */
    public int getServicesMaxTextLength(int lengthOfRalbezoIn){
        switch(id){
            case TIN_IT:
                return 157 - lengthOfRalbezoIn;
            default:
                return maxTextLength;
        }
    }

    /**
     * The two Skebbyout ids drop the first four characters (the length of Skw_), so the name must
     * be at least that long or substring throws. Other names that start with SMS drop four
     * characters and get the cost appended: SMS_Basic with costForSMS 6 gives "Basic 6cent.".
     * Names that do not start with SMS come back unchanged.
     */
    public String getTextForChangeSign() {
        switch (id) {
            case SKEBBYOUT_FIXED_ID:
            case SKEBBYOUT_DYNAMIC_ID: {
                String preSign = "Skw_";
                return name.substring(preSign.length());
            }
            default:
                return name.startsWith("SMS") ? name.substring("SMS_".length()) + " " + costForSMS + "cent.": name;
        }
    }
}
