package com.google.android.gms.compat;

import com.selsalor.tools.controlcenterOS.view.CustomVerticalSeekBar;

/**
 * Callback reporting a vertical seek bar's new progress value.
 */
public interface VerticalSeekBarListener {
    void onProgressChanged(CustomVerticalSeekBar seekBar, int progress);
}
