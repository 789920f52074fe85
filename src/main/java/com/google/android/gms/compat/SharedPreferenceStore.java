/*
 * PreferenceStore backed by the platform's SharedPreferences, using the file named at
 * construction. Each method looks the file up again through the context, opened with mode 0
 * (MODE_PRIVATE). Writes use apply(), so values are visible to readers at once while saving to
 * disk happens in the background.
 */
package com.google.android.gms.compat;

import android.content.Context;

public final class SharedPreferenceStore implements PreferenceStore {

    private String prefsName;
    private Context context;

    public SharedPreferenceStore(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    @Override
    public final String getString(String key, String defValue) {
        // Reading a key that holds a value of another type throws ClassCastException, as
        // SharedPreferences does for all typed getters here.
        return context.getSharedPreferences(prefsName, 0).getString(key, defValue);
    }

    @Override
    public final void putFloat(String key, float val) {
        // apply() returns before saving; no result is reported if the disk write fails.
        context.getSharedPreferences(prefsName, 0).edit().putFloat(key, val).apply();
    }

    @Override
    public final void putInt(String key, int val) {
        context.getSharedPreferences(prefsName, 0).edit().putInt(key, val).apply();
    }

    @Override
    public final void putLong(String key, long val) {
        context.getSharedPreferences(prefsName, 0).edit().putLong(key, val).apply();
    }

    @Override
    public final void putBoolean(String key, boolean val) {
        context.getSharedPreferences(prefsName, 0).edit().putBoolean(key, val).apply();
    }

    @Override
    public final boolean getBoolean(String key) {
        // A missing key reads as false, indistinguishable from a stored false.
        return context.getSharedPreferences(prefsName, 0).getBoolean(key, false);
    }

    @Override
    public final int getInt(String key) {
        // A missing key reads as -1, the same as a stored -1. Call contains when the difference
        // matters.
        return context.getSharedPreferences(prefsName, 0).getInt(key, -1);
    }

    @Override
    public final void putString(String key, String val) {
        context.getSharedPreferences(prefsName, 0).edit().putString(key, val).apply();
    }

    @Override
    public final float getFloat(String key) {
        // As with getInt, a missing key gives -1, here -1f; getLong below does the same with -1L.
        return context.getSharedPreferences(prefsName, 0).getFloat(key, -1f);
    }

    @Override
    public final long getLong(String key) {
        return context.getSharedPreferences(prefsName, 0).getLong(key, -1L);
    }

    @Override
    public final void remove(String key) {
        // Removing a key that is not present has no effect.
        context.getSharedPreferences(prefsName, 0).edit().remove(key).apply();
    }

    @Override
    public final boolean contains(String key) {
        return context.getSharedPreferences(prefsName, 0).contains(key);
    }
}
