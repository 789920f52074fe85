package com.google.android.gms.compat;

/**
 * Four independent toggle callbacks, plus a reset that takes no argument.
 */
public interface SettingsChangeListener {
    void onWaitingScroll(boolean enabled);
    void onWaitingSingleTap(boolean enabled);
    void onWaitingLongPress(boolean enabled);
    void onWaitingDoubleTap(boolean enabled);
    void onWaitingFling();
}
