// Stand-in for the ads library (com.google.android.gms.ads), which is not served here: never loads an ad.
package com.google.android.gms.ads;

public class AdRequest {

    public AdRequest(Builder builder) {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
