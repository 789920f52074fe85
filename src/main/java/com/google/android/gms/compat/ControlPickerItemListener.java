package com.google.android.gms.compat;

/**
 * Told which control was picked in a ControlPickerView.
 */
public interface ControlPickerItemListener {
    void onControlClicked(ControlItem item, int position);
}
