// Stand-in for the IndicatorSeekBar library (com.warkiz.widget), not served by a registry:
// a plain horizontal seek bar with a float range (min may be negative), only the members the app calls.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * Unlike the IndicatorSeekBar library, this stub draws no indicator or tick marks, and its
 * progress moves only in whole steps counted from min.
 */
public class IndicatorSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar bar;
    private float min = 0, max = 100;
    private OnSeekChangeListener listener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new SeekBar(context);
        bar.setMax(100);
        bar.setOnSeekBarChangeListener(this);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMax(float max) {
        int progress = getProgress();
        this.max = max;
        bar.setMax(Math.round(max - min));
        setProgress(progress);
    }

    public void setMin(float min) {
        int progress = getProgress();
        this.min = min;
        bar.setMax(Math.round(max - min));
        setProgress(progress);
    }

    public void setProgress(float progress) {
        bar.setProgress(Math.round(Math.max(min, Math.min(max, progress)) - min));
    }

    public int getProgress() {
        return Math.round(bar.getProgress() + min);
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null && fromUser) {
            listener.onSeeking(new SeekParams(this, getProgress()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.onStartTrackingTouch(this);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.onStopTrackingTouch(this);
    }
}
