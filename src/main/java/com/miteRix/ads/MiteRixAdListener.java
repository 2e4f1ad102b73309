package com.miteRix.ads;

/**
 * The listener interface that can be implemented to learn when ads are
 * loaded.
 */
public interface MiteRixAdListener {
	
	/**
	 * Called when the ad is loaded.
	 * 
	 * @param miteRixAdView - the inner active ad view
	 */
	public void onAdLoaded(MiteRixAdView miteRixAdView);
	
	/**
	 * Called when the ad is not loaded.
	 *  
	 * @param miteRixAdView - the inner active ad view
	 */
	public void onAdFailed(MiteRixAdView miteRixAdView);	
}
