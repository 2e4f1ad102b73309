package com.google.ads;

/**
 * An AdEventListener receives events in the ad lifecycle.
 */
public interface AdEventListener {
    /**
     * Implementations receive each ad lifecycle event through one of these callbacks.
     */
    public void onAdLoaded();

    public void onAdFailed();

    public void onAdClicked();

    public void onAdDismissed();
}
