/* Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: it loads and shows no ad. */
package com.google.android.gms.ads;

import android.content.Context;

/** An interstitial that never loads, so isLoaded() stays false and show() does nothing. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
