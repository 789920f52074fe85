package com.google.android.gms.compat;

/**
 * Told while an expanded panel is attached, during which the fling that closes the control panel
 * is blocked.
 */
public interface OnBlockingSwipeHideListener {
    void onSwipeBlockingStart();
    void onSwipeBlockingEnd();
}
