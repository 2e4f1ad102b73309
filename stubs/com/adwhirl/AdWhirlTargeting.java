// Plain stand-in for the AdWhirl SDK's com.adwhirl.AdWhirlTargeting (ads are not rebuilt): only
// the members the project calls. No targeting is ever set, so gender and keywords stay empty.
package com.adwhirl;

public class AdWhirlTargeting {
	public enum Gender { MALE, FEMALE }

	public static void setTestMode(boolean testMode) {
	}

	public static Gender getGender() {
		return null;
	}

	public static String getKeywords() {
		return null;
	}
}
