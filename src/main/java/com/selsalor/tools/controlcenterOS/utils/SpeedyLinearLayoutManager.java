/*
 * A LinearLayoutManager whose programmatic smooth scrolls run at a fixed, density-scaled pace.
 * smoothScrollToPosition builds a one-off LinearSmoothScroller that overrides only the per-pixel
 * timing and takes its direction from this manager, then hands the scroller to startSmoothScroll.
 */
package com.selsalor.tools.controlcenterOS.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;


public class SpeedyLinearLayoutManager extends LinearLayoutManager {

    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    @Override
    public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel, so a larger value means a slower scroll; at 480
                // dpi, 240 / 480 = 0.5 ms per pixel, so a 1000 px scroll takes about 500 ms.
                return 240f / displayMetrics.densityDpi;
            }

            @Override
            public final PointF computeScrollVectorForPosition(int targetPosition) {
                // The vector toward the target comes from the enclosing manager.
                return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };
        // The scroller seeks this adapter position; startSmoothScroll then stops any scroll still
        // running and starts this one.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
