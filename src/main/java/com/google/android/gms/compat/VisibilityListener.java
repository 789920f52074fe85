package com.google.android.gms.compat;

/**
 * Callback pair for a component being shown and hidden.
 */
public interface VisibilityListener {
    void onShow();
    void onHide();
}
