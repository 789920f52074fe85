package com.selsalor.tools.controlcenterOS.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.compat.kw;

/**
 * Linear layout manager that swaps in its own scroller with a rate scaled to screen density.
 */
public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    public SpeedyLinearLayoutManager() {
        super();
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    @Override
    public final void a(RecyclerView recyclerView, int position) {
        kw smoothScroller = new kw(recyclerView.getContext()) {
            @Override
            public final float a(DisplayMetrics displayMetrics) {
                // Inversely proportional to density, e.g. 240 / 480 dpi gives 0.5 and 240 / 160
                // dpi gives 1.5.
                return 240f / displayMetrics.densityDpi;
            }

            @Override
            public final PointF a(int targetPosition) {
                // The vector toward the target comes from the enclosing manager's b(...).
                return SpeedyLinearLayoutManager.this.b(targetPosition);
            }
        };
        smoothScroller.f = position;
        a(smoothScroller);
    }
}
