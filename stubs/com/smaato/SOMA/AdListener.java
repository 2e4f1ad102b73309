// Plain stand-in for the Smaato SDK's com.smaato.SOMA.AdListener (ads are not rebuilt): the
// callbacks SmaatoAdapter implements.
package com.smaato.SOMA;

public interface AdListener {
	void onFailedToReceiveAd(AdDownloader downloader, ErrorCode errorCode);

	void onReceiveAd(AdDownloader downloader, SOMAReceivedBanner receivedBanner);
}
