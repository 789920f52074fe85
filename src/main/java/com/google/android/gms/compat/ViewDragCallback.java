package com.google.android.gms.compat;

import android.view.View;

/**
 * Callbacks for dragging a view; note that onPositionChanged takes top before left.
 */
public interface ViewDragCallback {
    void onPositionChanged(View changedView, int top, int left);
    void onCaptured(View capturedChild);
    void onSlide(View slideView, final float offset);
}
