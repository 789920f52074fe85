/*
 * Static slot holding the LocaleChanger that activities read in attachBaseContext.
 */
package com.google.android.gms.compat;

public final class LocaleChangerHolder {
    public static LocaleChanger instance;
}
