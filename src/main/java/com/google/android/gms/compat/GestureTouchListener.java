/*
 * Touch listener that passes every touch event except ACTION_OUTSIDE to a GestureDetector. The
 * detector's inner listener turns a single tap into a call to onClickAction. Subclasses override
 * onClickAction to give the tap its meaning, and the base version only logs.
 */
package com.google.android.gms.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureTouchListener implements View.OnTouchListener {

    private GestureDetector gestureDetector;

    public GestureTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public final boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        /**
         * The axis is chosen by the larger travel: diffX 300 with diffY 50 takes the horizontal
         * branch, which then needs both distance and speed above 200.
         */
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // Swipes are recognised but never consumed.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 200 && Math.abs(velocityX) > 200) {
                    }
                } else
                {
                    if (Math.abs(diffY) > 200 && Math.abs(velocityY) > 200) {
                    }

                }

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        public final boolean onSingleTapUp(MotionEvent e) {
            // The click hook runs before the base call, and the base call's return value becomes
            // the tap's handled result.
            onClickAction();
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Runs on every single tap; override it to act on the tap.
     */
    public void onClickAction() {
        Log.d("jkdjákạ", "onClickAction");
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_OUTSIDE returns false without reaching the detector; for any other action the
        // detector's own result is returned.
        return event.getAction() != MotionEvent.ACTION_OUTSIDE && gestureDetector.onTouchEvent(event);
    }

}
