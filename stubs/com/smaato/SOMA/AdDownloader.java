// Plain stand-in for the Smaato SDK's com.smaato.SOMA.AdDownloader (ads are not rebuilt): only a
// type here, the thing that fetched (or failed to fetch) a banner.
package com.smaato.SOMA;

public interface AdDownloader {
}
