/*
 * Callback for the end of a drag on an item.
 */
package com.google.android.gms.compat;

public interface DragItemFinishListener {
    void onDragItemFinish();
}
