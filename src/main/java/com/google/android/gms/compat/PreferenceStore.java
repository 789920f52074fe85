/*
 * Typed key-value store for preferences, with getters and setters for five value types plus
 * contains and remove.
 */
package com.google.android.gms.compat;

public interface PreferenceStore {

    /**
     * Most getters take no default, so the value returned for a missing key is chosen by each
     * implementation.
     */
    boolean getBoolean(String key);

    boolean contains(String key);

    int getInt(String key);

    long getLong(String key);

    float getFloat(String key);

    String getString(String key, String defValue);

    void putBoolean(String key, boolean val);

    void putInt(String key, int val);

    void putLong(String key, long val);

    void putFloat(String key, float val);

    void putString(String key, String val);

    void remove(String key);
}
