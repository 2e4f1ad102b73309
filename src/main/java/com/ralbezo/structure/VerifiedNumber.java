/*
 * Holds one verified phone number as a long, plus flags for Ralbezo validity, the buzz options and
 * the notification type. getContentValues stores the number with its validity and default flags,
 * getDataForProtocolStructure reports the number and 0/1 flags as strings, and getNumberToShow
 * formats the number through Util.getPhoneNumberToShow. Equality depends only on the number.
 */
package com.ralbezo.structure;

import android.content.ContentValues;

import com.ralbezo.connection.BasePayloadObject;
import com.ralbezo.util.Util;

import java.io.Serializable;
import java.util.Hashtable;

public class VerifiedNumber extends BasePayloadObject implements Serializable{

    private static final long serialVersionUID = -5901403290453642756L;
    private long number;
    private boolean isValidForRalbezo;
    private int serviceId;
    private boolean defaultForSmsClassic = false;
    private boolean defaultForSmsRalbezo = false;

    private boolean buzzActivated = true; // default to true
    private boolean buzzAttempts = true; // default to true

    /**
     * 0 by default; hasIphoneNotification treats only the value 1 as set.
     */
    private int typeOfNotification = 0;

    public void setNumber(long number) {
        this.number = number;
    }

    /**
     * Parses with Long.parseLong, so leading zeros are lost ("0612" becomes 612), and null or
     * non-numeric text throws NumberFormatException.
     */
    public void setNumber(String number) {
        this.number = Long.parseLong(number);
    }

    public long getNumber() {
        return number;
    }

    public void setValidForRalbezo(boolean validForRalbezo) {
        this.isValidForRalbezo = validForRalbezo;
    }

    public boolean isValidForRalbezo() {
        return isValidForRalbezo;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public boolean isBuzzActivated() {
        return buzzActivated;
    }

    public void setBuzzActivated(boolean buzzActivated) {
        this.buzzActivated = buzzActivated;
    }

    public boolean isBuzzAttempts() {
        return buzzAttempts;
    }

    public void setBuzzAttempts(boolean buzzAttempts) {
        this.buzzAttempts = buzzAttempts;
    }

    public boolean hasIphoneNotification(){
        return typeOfNotification == 1;
    }

    public void setTypeOfNotification(int type){
        this.typeOfNotification = type;
    }

    public int getTypeOfNotification(){
        return this.typeOfNotification;
    }

    /**
     * Compares this object to the specified object by the number they contain.
     * The argument is expected to be a VerifiedNumber.
     *
     * @param object
     */
    @Override
    public boolean equals(Object object) {
        VerifiedNumber temp = (VerifiedNumber) object;
        // The flags, serviceId and notification type are ignored, so any two objects with the same
        // number match.
        if (temp.getNumber() == this.getNumber()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Stores only the number and three flags; serviceId, the buzz flags and typeOfNotification are
     * not written to the row.
     */
    public ContentValues getContentValues(){
        ContentValues temp = new ContentValues();
        temp.put("number", number);
        temp.put("is_valid_for_ralbezo", isValidForRalbezo ? 1:0);
        temp.put("default_sms_classic", defaultForSmsClassic ? 1:0);
        temp.put("default_sms_ralbezo", defaultForSmsRalbezo ? 1:0);
        return temp;
    }

    @Override
    public Hashtable<String, String> getDataForProtocolStructure() {
        Hashtable<String, String> data = new Hashtable<String, String>(4);
        String buzzActivatedStr = buzzActivated ? "1": "0";
        // Attempts are reported as 1 only while buzz is also active: buzzActivated false with
        // buzzAttempts true sends "0".
        String buzzAttemptsStr = buzzAttempts && buzzActivated ? "1": "0";
        String isValidForRalbezoStr = isValidForRalbezo ? "1": "0";

        data.put("", String.valueOf(this.number));
        data.put("", buzzActivatedStr);
        data.put("", buzzAttemptsStr);
        data.put("", isValidForRalbezoStr);

        return data;
    }

    public String getNumberToShow(){
        // Formatting starts from the long's decimal digits, so any leading zeros dropped by
        // setNumber do not appear.
        String stringedNumber = String.valueOf(number);
        return Util.getPhoneNumberToShow(stringedNumber);
    }
}
