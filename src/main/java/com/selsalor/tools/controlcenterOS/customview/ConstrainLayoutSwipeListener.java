/*
 * Detects horizontal and vertical flings over a ConstraintLayout and reports each one as an
 * integer direction code to a single registered OnSwipeListener. Detection stays off until
 * setSwipeEnabled(true) builds a GestureDetector. From then on, dispatchTouchEvent feeds it every
 * touch event before normal dispatch. SwipeGestureListener.onFling classifies the gesture and
 * calls notifySwipe, which logs the code and forwards it to the listener if one is set.
 */
package com.selsalor.tools.controlcenterOS.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.compat.MusicActions;

/**
 * Class lắng nghe sự kiện vuốt màn hình
 */

public class ConstrainLayoutSwipeListener extends ConstraintLayout {

    private GestureDetector gestureDetector;
    private OnSwipeListener swipeListener;
    private Context context;
    private String tag = "ConstrainLayoutSwipeListener";
    /**
     * False by default, so gestureDetector stays null and no swipe is reported until swipes are
     * enabled.
     */
    private boolean swipeEnabled = false;

    public ConstrainLayoutSwipeListener(Context context) {
        super(context);
        this.context = context;
    }

    public ConstrainLayoutSwipeListener(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public ConstrainLayoutSwipeListener(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

    }

    final public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        // Each call with true replaces the detector with a new one; false drops it, which makes
        // dispatchTouchEvent skip detection.
        this.gestureDetector = this.swipeEnabled ? new GestureDetector(context, new SwipeGestureListener()) : null;
    }

    public final void notifySwipe(int direction) {
        Log.d(tag, String.valueOf(direction));

        if (swipeListener != null) {
            swipeListener.onSwipe(direction);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(tag, "dispatchTouchEvent");
        // The detector sees each event before children get it, so flings are caught even when a
        // child handles the touch; the detector's result is ignored and dispatch goes on
        // unchanged.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        final private static int SWIPE_MIN_DISTANCE = 200;
        final private static int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        final public boolean onFling(MotionEvent event1, MotionEvent event2,
                                     float velocityX, float velocityY) {
            try {
                // Both differences are signed, end minus start, in pixels; a positive Y difference
                // means the finger moved down the screen.
                float diffAbsY = event2.getY() - event1.getY();
                float diffAbsX = event2.getX() - event1.getX();
                // The larger axis wins: for a fling from (100, 500) to (400, 550), the X
                // difference of 300 beats 50, so only the horizontal branch is checked.
                if (Math.abs(diffAbsX) > Math.abs(diffAbsY)) {
                    // Both distance and speed must exceed 200; with 300 px at 800 px/s the fling
                    // counts, and a positive X difference reports COLUMN_COUNT while a negative
                    // one reports 1.
                    if (Math.abs(diffAbsX) > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        if (diffAbsX > 0)
                            notifySwipe(MusicActions.COLUMN_COUNT);
                        else
                            notifySwipe(1);
                    }
                } else {
                    if (Math.abs(diffAbsY) > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        // Downward flings report REQUEST_CODE and upward ones report SPAN_COUNT,
                        // under the same distance and speed limits.
                        if (diffAbsY > 0)
                            notifySwipe(MusicActions.REQUEST_CODE);
                        else
                            notifySwipe(MusicActions.SPAN_COUNT);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false marks the fling as unhandled by the detector; the value returned
            // from dispatch still comes from super.
            return false;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d(tag, "onScroll");
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    public OnSwipeListener getSwipeListener() {
        return swipeListener;
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public interface OnSwipeListener {
        public void onSwipe(int direction);
    }
}
