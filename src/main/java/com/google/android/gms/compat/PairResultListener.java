package com.google.android.gms.compat;

/**
 * Callback that delivers a title and an address string together.
 */
public interface PairResultListener {
    void onPairResult(String title, String address);
}
