package com.google.android.gms.compat;

import android.view.animation.Interpolator;

public final class InterpolatorUtils
{
    /**
     * Ease curve from CubicBezierUtils with the values 0.33, 0 and 0.67.
     */
    public static Interpolator createEaseInterpolator()
    {
        return CubicBezierUtils.create(0.33f,0f,0.67f);
    }

}
