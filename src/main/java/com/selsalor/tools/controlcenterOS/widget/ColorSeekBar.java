/*
 * Stacks two SeekBars vertically as a colour picker: the first sets hue in degrees and the second
 * alpha, and getColor turns their positions into one ARGB int.
 */
package com.selsalor.tools.controlcenterOS.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A hue bar over an alpha bar (0-255). Each user change reports both bar positions and the colour.
 */
public class ColorSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private final SeekBar colorBar;
    private final SeekBar alphaBar;
    /**
     * setColor overwrites all three values, so after it getColor keeps that colour's saturation
     * and brightness instead of the initial 1 and 1.
     */
    private final float[] hsv = {0f, 1f, 1f};
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        colorBar = new SeekBar(context);
        colorBar.setMax(360);
        alphaBar = new SeekBar(context);
        alphaBar.setMax(255);
        addView(colorBar);
        addView(alphaBar);
        colorBar.setOnSeekBarChangeListener(this);
        alphaBar.setOnSeekBarChangeListener(this);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        // Only the hue bar moves and alpha is untouched, so callers also call setAlphaBarPosition;
        // programmatic setProgress reports fromUser false, so the listener is not called.
        colorBar.setProgress(Math.round(hsv[0]));
    }

    public void setAlphaBarPosition(int alpha) {
        alphaBar.setProgress(alpha);
    }

    public int getColor() {
        hsv[0] = colorBar.getProgress();
        // Example: hue bar 0 and alpha bar 128 with hsv {0,1,1} give 0x80FF0000, half-transparent
        // red.
        return Color.HSVToColor(alphaBar.getProgress(), hsv);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for either bar, but only on user touches, never for setColor or
        // setAlphaBarPosition.
        if (fromUser && listener != null) {
            listener.onColorChangeListener(colorBar.getProgress(), alphaBar.getProgress(), getColor());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
