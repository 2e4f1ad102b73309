/*
 * Holds a credit state filled in through its setters and turns it into one localized warning via
 * getCreditMessage. A positive creditCount gives a "running out" message with the count and label
 * as format arguments; otherwise it gives a "run out" message. isPrepaid picks the variant, and
 * expired matters only for non-prepaid credit, where it chooses between two strings.
 */
package com.ralbezo.model;

import android.content.Context;

import com.ralbezo.R;

import java.io.Serializable;

public class CreditStatus implements Serializable {
	private int creditCount;
	private boolean isPrepaid;
	private String creditLabel;
	private boolean expired;
	
	public CreditStatus() {}

	/**
	 * @param creditCount the creditCount to set
	 */
	public void setCreditCount(int creditCount) {
		this.creditCount = creditCount;
	}

	/**
	 * @param isPrepaid the isPrepaid to set
	 */
	public void setPrepaid(boolean isPrepaid) {
		this.isPrepaid = isPrepaid;
	}

	/**
	 * @param creditLabel the creditLabel to set
	 */
	public void setCreditLabel(String creditLabel) {
		this.creditLabel = creditLabel;
	}
	
    /**
     * @param expired the expired to set
     */
    public void setExpired(boolean expired) {
	    this.expired = expired;
    }
    
    public String getCreditMessage(Context context) {
        String creditMessage = "";
        // A zero or negative count takes the run-out branch.
        if (creditCount > 0) {
        	if (isPrepaid) creditMessage = context.getString(
        			R.string.credit_running_out_1, creditCount, creditLabel);
        	else creditMessage = context.getString(
        			R.string.credit_running_out_2, creditCount, creditLabel);
        // credito esaurito
        } else {
        	if (isPrepaid) creditMessage = context.getString(R.string.credit_run_out_1);
        	else creditMessage = context.getString(expired ? R.string.credit_run_out_2 : R.string.credit_run_out_3);
        }
	    return creditMessage;
    }
 
}
