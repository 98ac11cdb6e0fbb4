// Stand-in for the Google Mobile Ads SDK's interstitial ad: no ad ever loads, so isLoaded() is
// false and show() shows nothing, as on a device without a network.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * The listener is dropped. Unlike the SDK, no callback ever arrives.
     */
    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
