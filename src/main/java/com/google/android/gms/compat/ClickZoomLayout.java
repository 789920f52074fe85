/*
 * Relative layout that grows slightly while pressed and shrinks back when the touch ends or is
 * cancelled. The grow factor comes from a styled attribute when the view is inflated from XML. No
 * animation runs until setCustomAnimator supplies an interpolator, which shapes the grow step.
 * Touch handling still falls through to the normal layout behaviour, so clicks and listeners work
 * as usual.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.selsalor.tools.controlcenterOS.R;

public class ClickZoomLayout extends RelativeLayout {

    private static String TAG = "RelativeLayoutClickAnimation";
    /**
     * Scale applied on press; 1.1 makes the layout 10% larger in both directions, and it stays 1.1
     * for the one-argument constructor, which reads no attributes.
     */
    private float scaleFactor = 1.1f;
    /**
     * Null until setCustomAnimator is called, and while it is null onTouchEvent skips all scaling.
     */
    private DampedCosineInterpolator animator;

    public ClickZoomLayout(Context context) {
        super(context);
    }

    public ClickZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ClickZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickZoomAnimation);
        // Reads the first entry of the styleable and keeps 1.1 when the attribute is absent;
        // recycle must follow so the TypedArray goes back to the system pool.
        scaleFactor = a.getFloat(0, 1.1f);
        a.recycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null && animator != null) {
            Log.d(TAG, "onTouchEvent: " + event.getAction());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // With a DampedCosineInterpolator the scale overshoots before settling, so the
                    // press briefly goes past scaleFactor over the 350 ms.
                    animate()
                            .scaleX(scaleFactor)
                            .scaleY(scaleFactor)
                            .setDuration(350)
                            .setInterpolator(animator)
                            .start();
                    break;
                case MotionEvent.ACTION_UP:
                    // No start() call is needed here, because a ViewPropertyAnimator begins on its
                    // own at the next frame.
                    animate().scaleX(1).scaleY(1);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    animate().scaleX(1).scaleY(1);
                    break;
                default:
                    break;
            }

        }
        // Reached for every event, including when no interpolator is set, so click detection and
        // listeners stay intact.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setCustomAnimator(DampedCosineInterpolator animator) {
        this.animator = animator;
    }
}
