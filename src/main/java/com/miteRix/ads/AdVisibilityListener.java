package com.miteRix.ads;

/**
 * The listener interface for receiving adVisibility events.
 */
interface AdVisibilityListener {	
	
	/**
	 * Ad shown.
	 */
	public void onAdShown();
	
	/**
	 * Ad hidden.
	 */
	public void onAdHidden();
}
