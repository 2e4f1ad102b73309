// Plain stand-in for the Smaato SDK's com.smaato.SOMA.SOMAReceivedBanner (ads are not rebuilt):
// only a type here; the stand-in never receives a banner.
package com.smaato.SOMA;

public interface SOMAReceivedBanner {
}
