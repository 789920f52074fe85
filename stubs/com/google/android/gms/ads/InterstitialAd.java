// Stand-in for the ads library (com.google.android.gms.ads), which is not served here: never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that is never loaded: isLoaded() stays false and show() does nothing.
 */
public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
