package com.google.android.gms.compat;

/**
 * Told by a tile or an expanded panel that it launched something, so the control panel fades out.
 */
public interface OnRemoveRequestListener {
    void onRemoveRequest();
}
