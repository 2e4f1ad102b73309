package com.google.ads;

/**
 * A {@link Runnable} that fetches new ads. While a refresh interval is set,
 * the {@link Runnable} posts itself again onto the view's message queue.
 */
class AutoRefreshTask implements Runnable {
    final GoogleAdView adView;

    AutoRefreshTask(GoogleAdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        // Without a prior request or window focus nothing is reposted, so the refresh cycle stops
        // here.
        if (adView.lastAdRequest != null && adView.hasWindowFocus()) {
            if (!adView.isLoading) {
                adView.requestAd(adView.lastAdRequest, true);
            }
            // Reposts even while a load is in progress; seconds become milliseconds, e.g. 30 gives
            // 30000.
            if (adView.refreshIntervalSeconds > 0) {
                adView.postDelayed(this,
                        adView.refreshIntervalSeconds * 1000);
            }
        }
    }
}
