package com.google.android.gms.compat;

import android.content.Context;

/**
 * Mode 0 is Context.MODE_PRIVATE. Each call looks up the preferences file by prefsName again.
 */
public final class SharedPreferenceStore implements PreferenceStore {

    private String prefsName;
    private Context context;

    public SharedPreferenceStore(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    @Override
    public final String getString2(String key, String defValue) {
        return context.getSharedPreferences(prefsName, 0).getString(key, defValue);
    }

    @Override
    public final void putFloat2(String key, float val) {
        // apply() updates memory at once and writes to disk asynchronously, with no result or
        // failure reported.
        context.getSharedPreferences(prefsName, 0).edit().putFloat(key, val).apply();
    }

    @Override
    public final void putInt2(String key, int val) {
        context.getSharedPreferences(prefsName, 0).edit().putInt(key, val).apply();
    }

    @Override
    public final void putLong2(String key, long val) {
        context.getSharedPreferences(prefsName, 0).edit().putLong(key, val).apply();
    }

    @Override
    public final void putBoolean2(String key, boolean val) {
        context.getSharedPreferences(prefsName, 0).edit().putBoolean(key, val).apply();
    }

    @Override
    public final boolean getBoolean2(String key) {
        // A missing key reads as false, the same as a stored false.
        return context.getSharedPreferences(prefsName, 0).getBoolean(key, false);
    }

    @Override
    public final int getInt2(String key) {
        // A missing key reads as -1, the same as a stored -1. Call contains2 when the difference
        // matters.
        return context.getSharedPreferences(prefsName, 0).getInt(key, -1);
    }

    @Override
    public final void putString2(String key, String val) {
        context.getSharedPreferences(prefsName, 0).edit().putString(key, val).apply();
    }

    @Override
    public final float getFloat2(String key) {
        // A missing key gives -1f.
        return context.getSharedPreferences(prefsName, 0).getFloat(key, -1f);
    }

    @Override
    public final long getLong2(String key) {
        // A missing key gives -1L.
        return context.getSharedPreferences(prefsName, 0).getLong(key, -1L);
    }

    @Override
    public final void remove2(String key) {
        context.getSharedPreferences(prefsName, 0).edit().remove(key).apply();
    }

    @Override
    public final boolean contains2(String key) {
        return context.getSharedPreferences(prefsName, 0).contains(key);
    }
}
