// Stand-in for the Google Mobile Ads interstitial: no ad ever loads, so isLoaded is always false
// and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        // No ad shows, so the listener is never called.
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Always false here, unlike the real class once an ad loads.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
