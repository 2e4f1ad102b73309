// Plain stand-in for the Smaato SDK's com.smaato.SOMA.ErrorCode (ads are not rebuilt): the one
// outcome the stand-in has.
package com.smaato.SOMA;

public enum ErrorCode {
	NO_AD_AVAILABLE
}
