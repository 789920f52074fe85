/*
 * Reads and writes typed preference values in a named store through a content provider rather than
 * directly. Each call builds a URI from the store name, the key and a type code. It then queries
 * for reads or updates for writes through the context's ContentResolver. The same type code must
 * be used to write and to read a key.
 */
package com.google.android.gms.compat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.selsalor.tools.controlcenterOS.dpreference.PreferenceProvider;

public final class PlayerSettings {
    public Context context;

    public String prefsName;

    private PlayerSettings() {
    }

    public PlayerSettings(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    public final String getString(String key, String defValue) {
        // Type code 2 is shared with putString, so strings written there are read back here.
        Uri contentUri = PreferenceProvider.buildUri(prefsName, key, 2);
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        // A null cursor or an empty result yields defValue; otherwise the string comes from the
        // column named value.
        String result = cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("value")) : defValue;
        CursorUtils.close(cursor);
        return result;
    }

    public final void setTrue(String key) {
        Uri contentUri = PreferenceProvider.buildUri(prefsName, key, 1);
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        // Only true can be stored through this class; there is no matching boolean getter or a way
        // to write false here.
        cv.put("value", Boolean.TRUE);
        context.getContentResolver().update(contentUri, cv, null, null);
    }

    public final void putInt(String key, int value) {
        // Type code 3 pairs this write with getInt.
        Uri contentUri = PreferenceProvider.buildUri(prefsName, key, 3);
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        context.getContentResolver().update(contentUri, cv, null, null);
    }

    public final int getInt(String key, int defValue) {
        Uri contentUri = PreferenceProvider.buildUri(prefsName, key, 3);
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        int result = cursor != null && cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("value")) : defValue;
        CursorUtils.close(cursor);
        return result;
    }

    public final void putString(String key, String value) {
        Uri contentUri = PreferenceProvider.buildUri(prefsName, key, 2);
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        context.getContentResolver().update(contentUri, cv, null, null);
    }
}
