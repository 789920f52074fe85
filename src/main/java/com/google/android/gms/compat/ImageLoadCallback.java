/*
 * Callback for image loading: start, the delivered bitmap, and stop.
 */
package com.google.android.gms.compat;

import android.graphics.Bitmap;

public interface ImageLoadCallback {
    void onStart();
    void onBitmapLoaded(Bitmap bitmap);
    void onStop();
}
