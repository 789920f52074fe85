/*
 * Callback pair for a component opening and closing.
 */
package com.google.android.gms.compat;

public interface OpenCloseListener {
    void onOpen();
    void onClose();
}
