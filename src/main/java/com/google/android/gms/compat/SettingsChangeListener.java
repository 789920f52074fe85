package com.google.android.gms.compat;

/**
 * The edge handle's gestures: scroll, tap, long press and double tap, each told whether to vibrate,
 * and the end of a fling.
 */
public interface SettingsChangeListener {
    void onWaitingScroll(boolean vibrate);
    void onWaitingSingleTap(boolean vibrate);
    void onWaitingLongPress(boolean vibrate);
    void onWaitingDoubleTap(boolean vibrate);
    void onWaitingFling();
}
