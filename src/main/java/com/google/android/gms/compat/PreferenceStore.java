package com.google.android.gms.compat;

/**
 * Getters without a default parameter take their fallback value from the implementation.
 */
public interface PreferenceStore {

    boolean getBoolean2(String key);

    boolean contains2(String key);

    int getInt2(String key);

    long getLong2(String key);

    float getFloat2(String key);

    String getString2(String key, String defValue);

    void putBoolean2(String key, boolean val);

    void putInt2(String key, int val);

    void putLong2(String key, long val);

    void putFloat2(String key, float val);

    void putString2(String key, String val);

    void remove2(String key);
}
