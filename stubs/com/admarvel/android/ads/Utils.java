// Plain stand-in for the AdMarvel SDK's com.admarvel.android.ads.Utils (ads are not rebuilt): only
// the ErrorReason type the adapter receives.
package com.admarvel.android.ads;

public class Utils {
	public enum ErrorReason {
		NO_AD_FOUND
	}
}
