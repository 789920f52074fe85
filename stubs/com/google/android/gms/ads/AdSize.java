// Stand-in for the ads library (com.google.android.gms.ads), which is not served here: never loads an ad.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
}
