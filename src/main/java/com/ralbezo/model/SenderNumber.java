package com.ralbezo.model;

import android.content.ContentValues;

import com.ralbezo.net.Payload;

import java.io.Serializable;
import java.util.Hashtable;

public class SenderNumber extends Payload implements Serializable {
	
	private long number;
	private boolean validForRalbezo;
	private boolean isDefaultSmsClassic = false;
	private boolean isDefaultSmsRalbezo = false;
	
	private boolean smsEnabled = true;
	private boolean ralbezoEnabled = true;
	private int priority = 0;
	
	public SenderNumber() {	}

	/**
	 * @param number the number to set
	 */
	public void setNumber(String number) {
		this.number = Long.parseLong(number);
	}

	/**
	 * @return the number
	 */
	public long getNumber() {
		return number;
	}

	/**
	 * @param validForRalbezo the validForRalbezo to set
	 */
	public void setValidForRalbezo(boolean validForRalbezo) {
		this.validForRalbezo = validForRalbezo;
	}

	/**
	 * @return the validForRalbezo
	 */
	public boolean isValidForRalbezo() {
		return validForRalbezo;
	}

	/**
	 * @param smsEnabled the smsEnabled to set
	 */
	public void setSmsEnabled(boolean smsEnabled) {
		this.smsEnabled = smsEnabled;
	}

	/**
	 * @return the ralbezoEnabled
	 */
	public boolean isRalbezoEnabled() {
		return ralbezoEnabled;
	}

	/**
	 * @param ralbezoEnabled the ralbezoEnabled to set
	 */
	public void setRalbezoEnabled(boolean ralbezoEnabled) {
		this.ralbezoEnabled = ralbezoEnabled;
	}

	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public int getPriority() {
		return this.priority;
	}
	
	
	/**
	 * Due SenderNumber sono uguali se hanno lo stesso numero
	 * @return true se il numero e' lo stesso altrimenti false
	 */
	@Override
	public boolean equals(Object obj) {
		long objNumber = ((SenderNumber)obj).getNumber();
		return objNumber == this.getNumber();
	}

	public ContentValues toContentValues() {
	        ContentValues vals = new ContentValues();
                vals.put("number", number);
                vals.put("is_valid_for_ralbezo", validForRalbezo ? 1 : 0);
                vals.put("default_sms_classic", isDefaultSmsClassic ? 1 : 0);
                vals.put("default_sms_ralbezo", isDefaultSmsRalbezo ? 1 : 0);
                return vals;
	}

	@Override
	public Hashtable getParameters() {
        Hashtable params = new Hashtable(4);
        
        String p2 = smsEnabled ? "1" : "0";
        // in caso il numero non sia attivo per gli sms ralbezo devo anche mettere
		// il flag ralbezo a 0
        String p3 = ralbezoEnabled && smsEnabled ? "1" : "0";
        String p4 = validForRalbezo ? "1" : "0";
        
        params.put("", String.valueOf(number));
        params.put("", p2);
        params.put("", p3);
        params.put("", p4);
        return params;
    }

	
}
