// Plain stand-in for the AdWhirl SDK's com.adwhirl.AdWhirlManager (ads are not rebuilt): only the
// members the project calls. It keeps the rollover position of its AdWhirlLayout; there is no
// configuration server, so the configuration timeout is not used.
package com.adwhirl;

public class AdWhirlManager {
	/** Index of the next adapter to try, in AdWhirlLayout's order. */
	int next;

	public static void setConfigExpireTimeout(long timeout) {
	}

	/** After a shown ad, the next rotation starts again from the first adapter. */
	public void resetRollover() {
		next = 0;
	}
}
