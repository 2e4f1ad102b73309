/*
 * Describes a sending service: message length limits, captcha rules, image support and per-SMS
 * cost. It is stored through toContentValues and loadFromCursor. validateRecipient checks a number
 * against the service's Italian-only flag. The static helpers classify a raw type code without
 * needing an instance, and the static costs are shared by all instances; Account.getDisplayName
 * overwrites them from database rows.
 */
package com.ralbezo.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralbezo.R;
import com.ralbezo.error.RalbezoException;
import com.ralbezo.util.AppContext;
import com.ralbezo.util.Util;

import java.io.Serializable;

public class Operator implements Serializable {

	public static final int[] ALLOWED_TYPES = {1, 2};
	public static final int[] EMPTY_TYPES = {};
	public long id = -1;
	public int sequenceId = -1;
	public int type = 1;
	public String name = "";
	public boolean onlyItalian = false;
	public int captchaLength = 0;
	public boolean signInMsg = false;
	public String description = "";
	public int fstMsgLength = 0;
	public int fthMsgLength = 0;
	public boolean captchaCaseSensitive = false;
	public int serviceId = -1;
	public int maxTextLength = 0;
	public boolean numUsername = false;
	public int maxImageSize = -1;
	public boolean alwaysInList = false;
	/**
	 * Account.getDisplayName reads this for the cost shown in the label of normal accounts.
	 */
	public int costForSms = 0;

    public int credentialsRequired = 1;
    
	/**
	 * Shared by every instance. Account.getDisplayName rewrites these three for account types 4, 3
	 * and 2 respectively, and they stay 0 until that has run.
	 */
	public static int ralbezoCost = 0;
	public static int classicCost = 0;
	public static int basicCost = 0;

    public boolean canSendImage = false;
    public int imageSendCost = 0;
	
    //constructor
	public Operator() {
		super();
	}

	/**
	 * Does not set id, type, costForSms or the image fields, which keep their defaults;
	 * captchaLength is widened from byte.
	 */
	public Operator(int serviceId, int sequenceId, String name, boolean onlyItalian, int maxTextLength, byte captchaLength, boolean signInMsg, String description, int fstMsgLength, int fthMsgLength, boolean captcaCaseSensitve, boolean numUsername) {
		this.serviceId = serviceId;
		this.sequenceId = sequenceId;
		this.name = name;
		this.onlyItalian = onlyItalian;
		this.maxTextLength = maxTextLength;
		this.captchaLength = captchaLength;
		this.signInMsg = signInMsg;
		this.description = description;
		this.fstMsgLength = fstMsgLength;
		this.fthMsgLength = fthMsgLength;
		this.captchaCaseSensitive = captcaCaseSensitve;
		this.numUsername = numUsername; 	    
	}

	/**
	 * Column order 0 to 19 is fixed. Column 0 is the row id, which toContentValues does not write.
	 */
	public void loadFromCursor(Cursor cursor) {
		this.id = cursor.getLong(0);
		this.serviceId = cursor.getInt(1);
		this.sequenceId = cursor.getInt(2);
		this.name = cursor.getString(3);
		this.onlyItalian = cursor.getInt(4) == 1;
		this.captchaLength = cursor.getInt(5);
		this.signInMsg = cursor.getInt(6) == 1;
		this.description = cursor.getString(7);
		this.fstMsgLength = cursor.getInt(8);
		this.fthMsgLength = cursor.getInt(9);
		this.captchaCaseSensitive = cursor.getInt(10) == 1;
		this.maxTextLength = cursor.getInt(11);
		this.numUsername = cursor.getInt(12) == 1;
		this.type = (int)cursor.getInt(13);		
		this.maxImageSize = (int)cursor.getInt(14);
		this.alwaysInList = (int)cursor.getInt(15) == 1;
		this.costForSms = (int)cursor.getInt(16);
		this.credentialsRequired = cursor.getInt(17);
        this.canSendImage = cursor.getInt(18) == 1;
        this.imageSendCost = cursor.getInt(19);
	}

	public ContentValues toContentValues() {
		ContentValues vals = new ContentValues();

		vals.put("service_id", this.serviceId);
		vals.put("sequence_id", this.sequenceId);
        vals.put("name", this.name);
        vals.put("only_italian", this.onlyItalian ? 1 : 0);
        vals.put("max_text_length", this.maxTextLength);        
        vals.put("captcha_length", this.captchaLength);
        vals.put("sign_in_msg", this.signInMsg ? 1 : 0);
        vals.put("description", this.description);
        vals.put("fst_msg_length", this.fstMsgLength);
        vals.put("fth_msg_length", this.fthMsgLength);
        vals.put("captcha_case_sensitive", this.captchaCaseSensitive ? 1 : 0);
        vals.put("num_username", this.numUsername ? 1 : 0);
		vals.put("type", this.type);
		vals.put("max_image_size", this.maxImageSize);
		vals.put("always_in_list", this.alwaysInList ? 1 : 0);
		vals.put("cost_for_sms", this.costForSms);
		vals.put("cred_required", this.credentialsRequired);
        vals.put("can_send_image", canSendImage ? 1 : 0);
        // imageSendCost is stored under the image_link_length key and read back from column 19, so
        // renaming either side breaks the round trip.
        vals.put("image_link_length", imageSendCost);

		return vals;
	}

	/**
	 * Verifica la correttezza del destinatario in base all'operatore. Utilizza la funzione statica di util.
	 * @param recipient
	 * @throws RalbezoException 
	 */	
	public void validateRecipient(String recipient) throws RalbezoException {
		// For Italian-only services, any validation failure is rethrown as a new RalbezoException
		// with the localized not-Italian message, and the original exception is dropped. For other
		// services, the exception from Util.validateNumber passes through unchanged.
		if (this.onlyItalian) {
			try {
				Util.validateItalianNumber(recipient);
			} catch(RalbezoException e) {
				throw new RalbezoException(AppContext.getContext().getString(R.string.err_recipient_not_italian));
			}
		} else {
			Util.validateNumber(recipient);
		}
	}

	public static boolean isNotStandardType(int type) {
		return type != 1;
	}
	
	public static boolean isDoubleDigit(int param) {
		// Uses integer division: 9 gives 0 and false, 10 gives 1 and true. Every value from 10 up
		// is true, and every value below 10, negatives included, is false.
		return (param / 10 >= 1);
	}
	
	public boolean isBasicType() {
		return type == 2;
	}

	/**
	 * Same test as isCaptchaServiceKind; both are true only for type 14.
	 */
	public static boolean isCaptchaServiceType(int type) {
		
		return type == 14;
	}

	// tipi 10 e 13
	public static boolean isRestrictedType(int type) {
		
		boolean result = type==10 || type==13;
		
		return result;		
	}
	
	public static boolean isSpecialType(int type) {
		
		return type == 11;
	}
	
	public static boolean isCaptchaServiceKind(int type) {
	    return type == 14;
    }

	
	/**
	 * Same rule as isDoubleDigit, applied to a type code.
	 */
	public static boolean isDoubleDigitType(int type) {
		return type/10 >=1;
	}
}
