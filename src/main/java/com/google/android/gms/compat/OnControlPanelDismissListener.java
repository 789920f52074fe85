package com.google.android.gms.compat;

/**
 * Told when the control panel has finished closing: immediate is true after the fade-out, false
 * after a slide-out.
 */
public interface OnControlPanelDismissListener {
    void onControlPanelDismissed(boolean immediate);
}
