/*
 * Scales a ConstraintLayout up while it is pressed and back to normal size on release or cancel,
 * as touch feedback. The zoom factor comes from the ClickZoomAnimation styled attribute. No
 * scaling happens until setCustomAnimator supplies a non-null interpolator.
 */
package com.selsalor.tools.controlcenterOS.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.compat.DampedCosineInterpolator;
import com.selsalor.tools.controlcenterOS.R;

public class ConstraintLayoutClickAnimation extends ConstraintLayout {
    private float zoomScale = 1.1f;
    private DampedCosineInterpolator customAnimator;

    public ConstraintLayoutClickAnimation(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public ConstraintLayoutClickAnimation(Context context, AttributeSet attrs) {

        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ConstraintLayoutClickAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ClickZoomAnimation);
        // Reads index 0 of ClickZoomAnimation. When it is absent, including in the context-only
        // constructor with null attrs, the scale stays 1.1.
        zoomScale = array.getFloat(0, 1.1f);
        array.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This runs on dispatch, so the press effect shows even when a child view handles the
        // touch; the return value is always super's.
        if (customAnimator != null && event != null)
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Grows to zoomScale over 350 ms using the damped cosine interpolator.
                    this.animate().scaleX(zoomScale).scaleY(zoomScale).setDuration(350).setInterpolator(customAnimator).start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Returns to scale 1; without start(), the ViewPropertyAnimator still begins
                    // on the next frame.
                    this.animate().scaleX(1).scaleY(1);
                    break;
                case MotionEvent.ACTION_UP:
                    this.animate().scaleX(1).scaleY(1);
                    break;
            }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setCustomAnimator(DampedCosineInterpolator customAnimator) {
        this.customAnimator = customAnimator;
    }
}
