/*
 * Interpolator that rises quickly from 0 toward 1 while oscillating around 1 with shrinking
 * swings, so animations overshoot and settle.
 */
package com.google.android.gms.compat;

import android.view.animation.Interpolator;

public final class DampedCosineInterpolator implements Interpolator {

    private double damping = 1;
    private double frequency = 10;

    /**
     * The constructor replaces the field initial values, so every instance uses damping 0.5 and
     * frequency 5.
     */
    public DampedCosineInterpolator() {
        damping = 0.5;
        frequency = 5;
    }

    // Damped oscillation: 1 - e^(-x / damping) * cos(frequency * x)
    @Override
    public final float getInterpolation(float x) {
        // At x=0 the result is 0. At x=0.5, e^-1 ≈ 0.368 and cos 2.5 ≈ -0.801, giving ≈1.295, an
        // overshoot. At x=1, e^-2 ≈ 0.135 and cos 5 ≈ 0.284, giving ≈0.962.
        return (float) ((-1 * Math.pow(Math.E, (-1 * x / damping))) * Math.cos(frequency * x) + 1);
    }
}
