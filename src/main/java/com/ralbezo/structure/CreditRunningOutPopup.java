/*
 * Holds values set through its setters and picks the message to show when SMS credit is low or
 * used up.
 */
package com.ralbezo.structure;

import android.content.Context;

import com.ralbezo.R;

import java.io.Serializable;

public class CreditRunningOutPopup implements Serializable{

	private static final long serialVersionUID = 5089264113334742995L;
	private int leftSmsCount;
	private boolean userBoughtCredit;
	private String smsType;
	private Context context;
	private boolean canGetMoreCredit;
	
	public void setLeftSmsCount(int count) {
		this.leftSmsCount = count;
	}
	
	public void setUserBoughtCredit(boolean userBoughtCredit) {
		this.userBoughtCredit = userBoughtCredit;
	}
	
	public void setSmsType(String type) {
		this.smsType = type;
	}
	
	public void setCanGetMoreCredit(boolean canGetMoreCredit) {
		this.canGetMoreCredit = canGetMoreCredit;
	}
	
	public String getTextToShow(Context context) {
		String text = "";
		if (this.leftSmsCount > 0) {
			// With credit left, the chosen text is formatted with the count and SMS type, e.g.
			// leftSmsCount 5; userBoughtCredit selects which of the two texts.
			int resourceID = (this.userBoughtCredit) ? R.string.credit_running_out_1 : R.string.credit_running_out_2;
			text = context.getString(resourceID, this.leftSmsCount, this.smsType);
		} else {
			// At zero or below, bought credit takes priority over canGetMoreCredit, and only when
			// both are false is the third text used.
			int resourceID = (this.userBoughtCredit) ? R.string.credit_run_out_1 : ((this.canGetMoreCredit) ? R.string.credit_run_out_2 : R.string.credit_run_out_3);
			text = context.getString(resourceID);
		}
		return text;
	}

}
