// Plain stand-in for the AdWhirl SDK's com.adwhirl.AdWhirlListener (ads are not rebuilt): only
// the member the project calls.
package com.adwhirl;

/** Callback interface that an app hands to its AdWhirlLayout. */
public interface AdWhirlListener {
	void adWhirlGeneric();
}
