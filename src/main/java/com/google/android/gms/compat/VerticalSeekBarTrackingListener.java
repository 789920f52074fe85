package com.google.android.gms.compat;

import com.selsalor.tools.controlcenterOS.view.CustomVerticalSeekBar;

/**
 * Callbacks marking the start and stop of progress tracking on a vertical seek bar, each with its
 * progress.
 */
public interface VerticalSeekBarTrackingListener {
    void onProgressStart(CustomVerticalSeekBar seekBar, int progress);
    void onProgressStop(CustomVerticalSeekBar seekBar, int progress);
}
