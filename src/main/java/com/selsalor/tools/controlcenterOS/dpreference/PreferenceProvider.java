package com.selsalor.tools.controlcenterOS.dpreference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.android.gms.compat.PreferenceStore;
import com.google.android.gms.compat.SharedPreferenceStore;

import java.util.List;

/**
 * Serves SharedPreferences files to PlayerSettings, ControlSettings and the service through
 * content://AUTHORITY/prefsName/key/type. Type codes: 1 boolean (read back as 1 or 0), 2 String,
 * 3 int, 5 float. A query gives one row with the column "value" only when the key exists.
 */
public class PreferenceProvider extends ContentProvider {

    public static final String AUTHORITY = "com.example.tools.controlcenterOS.dpreference";

    public static Uri buildUri(String prefsName, String key, int type) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(prefsName).appendPath(key).appendPath(String.valueOf(type)).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        PreferenceStore store = new SharedPreferenceStore(getContext(), path.get(0));
        String key = path.get(1);
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        if (!store.contains(key)) return cursor;
        Object value;
        switch (Integer.parseInt(path.get(2))) {
            case 1:
                value = store.getBoolean(key) ? 1 : 0;
                break;
            case 2:
                value = store.getString(key, null);
                break;
            case 3:
                value = store.getInt(key);
                break;
            case 5:
                value = store.getFloat(key);
                break;
            default:
                return cursor;
        }
        cursor.addRow(new Object[]{value});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        PreferenceStore store = new SharedPreferenceStore(getContext(), path.get(0));
        String key = path.get(1);
        switch (Integer.parseInt(path.get(2))) {
            case 1:
                store.putBoolean(key, values.getAsBoolean("value"));
                break;
            case 2:
                store.putString(key, values.getAsString("value"));
                break;
            case 3:
                store.putInt(key, values.getAsInteger("value"));
                break;
            case 5:
                store.putFloat(key, values.getAsFloat("value"));
                break;
            default:
                return 0;
        }
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
