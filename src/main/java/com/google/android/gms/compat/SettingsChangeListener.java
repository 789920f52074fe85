package com.google.android.gms.compat;

/**
 * Four independent toggle callbacks, plus a reset that takes no argument.
 */
public interface SettingsChangeListener {
    void onFirstToggle(boolean enabled);
    void onSecondToggle(boolean enabled);
    void onThirdToggle(boolean enabled);
    void onFourthToggle(boolean enabled);
    void onReset();
}
