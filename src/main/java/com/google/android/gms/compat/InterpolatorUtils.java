/*
 * Supplies an ease-in-out timing curve, a cubic bezier built through the compat path interpolator.
 */
package com.google.android.gms.compat;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public final class InterpolatorUtils
{
    /**
     * Ease curve: cubic bezier (0.33, 0) (0.67, 1).
     */
    public static Interpolator createEaseInterpolator()
    {
        return PathInterpolatorCompat.create(0.33f,0f,0.67f,1f);
    }

}
