/*
 * Draws a vertical slider as a rounded rectangle whose part below the pixel row splitY is filled
 * in the progress color. Touch moves splitY to the finger. Each move converts it to a value from 0
 * to maxValue and sends it to the tracking and common listeners, while the open/close listener
 * hears when dragging goes on and ends. Holding still for 350 ms reports a stop and freezes the
 * value until the finger lifts. setProgress maps a value back to splitY, and stores it until
 * onLayout when the view has no size yet.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.compat.DampedCosineInterpolator;
import com.google.android.gms.compat.OpenCloseListener;
import com.google.android.gms.compat.VerticalSeekBarListener;
import com.google.android.gms.compat.VerticalSeekBarTrackingListener;
import com.google.android.gms.compat.ViewDragCallback;
import com.selsalor.tools.controlcenterOS.R;

public class CustomVerticalSeekBar extends View {
    private String logTag = "MyViewBG";


    /**
     * Pixel row where the fill begins. 0 means full, the view height means empty, and -1 means no
     * position yet, which setProgress and onLayout check.
     */
    private int splitY = -1;
    /**
     * Last value from setProgress or from a move, in 0..maxValue. A plain tap moves the fill but
     * does not change this value.
     */
    private int currentValue = 0;
    private Rect bottomRect, topRect;
    /**
     * Cleared by the long press so that moves stop updating the value. ACTION_UP sets it back.
     */
    private boolean isDragAllowed = true;
    private int cornerRadius;
    private Paint backgroundPaint, progressPaint;
    /**
     * Cached by onLayout. Both stay 0 until then, which keeps onDraw from drawing.
     */
    private int viewHeight, viewWidth;
    private int touchStartY;
    private float scaleFactor = 1.1f;
    private boolean scaleEnabled = false;
    private boolean touchEnabled = true;
    /**
     * Created in init on the constructing thread's looper and used only for the delayed long
     * press.
     */
    private Handler handler;
    private VerticalSeekBarListener touchMoveListener;
    private VerticalSeekBarTrackingListener touchViewListener;
    private OpenCloseListener scrollableListener;
    private ViewDragCallback updateImageListener;
    /**
     * Divisor in onLayout and setProgress, so it must not be 0.
     */
    private int maxValue = 100;
    /**
     * Value held from a setProgress call made before layout. onLayout reads it once to place
     * splitY.
     */
    private int progress;
    private DampedCosineInterpolator animator;
    /**
     * Not used in drawing here. It is passed to the image listener on each draw.
     */
    private int imageSize = 25;
    private Runnable longPressRunnable = new LongPressRunnable(this);

    public CustomVerticalSeekBar(Context context) {
        super(context);
        init(context, null);
    }

    public CustomVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomVerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * initializing with default values, overridden by styled attributes when given
     */
    private void init(Context context, AttributeSet attrs) {
        int progressColor = ContextCompat.getColor(context, R.color.white_button_color);
        int bgColor = ContextCompat.getColor(context, R.color.black_transparent);
        cornerRadius = (int) getResources().getDimension(R.dimen.radius);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.VerticalSeekBar, 0, 0);
            try {
                bgColor = a.getColor(R.styleable.VerticalSeekBar_vsb_backgroundColor, bgColor);
                progressColor = a.getColor(R.styleable.VerticalSeekBar_vsb_progressColor, progressColor);
                cornerRadius = (int) a.getDimension(R.styleable.VerticalSeekBar_vsb_cornerRadius, cornerRadius);
                scaleEnabled = a.getBoolean(R.styleable.VerticalSeekBar_vsb_scaleEnabled, scaleEnabled);
                scaleFactor = a.getFloat(R.styleable.VerticalSeekBar_vsb_scaleFactor, scaleFactor);
                maxValue = a.getInt(R.styleable.VerticalSeekBar_vsb_maxValue, maxValue);
                imageSize = a.getInt(R.styleable.VerticalSeekBar_vsb_imageSize, imageSize);
                // Recycled on both the normal path and the exception path. An attribute that fails
                // to read leaves the ones after it at their defaults.
                a.recycle();
            } catch (Exception e) {
                if (a != null) {
                    a.recycle();
                }
            }
        }
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(bgColor);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        handler = new Handler();
    }

    /**
     * Builds a closed rounded rectangle from (0,0) to (w,h). Each radius is clamped to 0..half the
     * side, and the corners are quadratic curves. The path starts on the right edge just below the
     * top-right corner, then runs with relative moves over the top, down the left, along the
     * bottom and back up the right. Example: w=100, h=40, r=30 gives rY=20 and rX=30, a 40 px
     * straight top and bottom, and zero-length sides.
     */
    private static Path createRoundedRectPath(float w, float h, float x1Radius, float y1Radius) {
        Path path = new Path();
        float width = w;
        float height = h;
        float rX = x1Radius;
        float rY = y1Radius;
        if (rX < 0) {
            rX = 0;
        }
        if (rY < 0) {
            rY = 0;
        }
        width -= 0;
        height -= 0;
        if (rX > width / 2) {
            rX = width / 2;
        }
        if (rY > height / 2) {
            rY = height / 2;
        }
        float widthMinusCornors = width - (2 * rX);
        float heightMinusCornors = height - (2 * rY);

        path.moveTo(w, 0 + rY);
        path.rQuadTo(0, -rY, -rX, -rY);
        path.rLineTo(-widthMinusCornors, 0);
        path.rQuadTo(-rX, 0, -rX, rY);
        path.rLineTo(0, heightMinusCornors);

        path.rQuadTo(0, rY, rX, rY);
        path.rLineTo(widthMinusCornors, 0);
        path.rQuadTo(rX, 0, rX, -rY);

        path.rLineTo(0, -heightMinusCornors);

        path.close();

        return path;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending long press so it cannot fire after the view leaves the window.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewWidth > 0 && viewHeight > 0) {
            // Both bitmaps hold the full rounded shape, one in each color. Copying the top slice
            // from one and the bottom slice from the other keeps the rounded corners at both ends.
            // Example: height 200 and splitY 150 show 150 px of background over 50 px of fill.
            final Bitmap bgBit = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasBg = new Canvas(bgBit);
            final Bitmap proBit = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvasPro = new Canvas(proBit);
            canvasPro.drawPath(createRoundedRectPath(viewWidth, viewHeight, cornerRadius, cornerRadius), progressPaint);
            canvasBg.drawPath(createRoundedRectPath(viewWidth, viewHeight, cornerRadius, cornerRadius), backgroundPaint);
            topRect.set(0, 0, getWidth(), splitY);
            bottomRect.set(0, splitY, viewWidth, viewHeight);
            canvas.drawBitmap(bgBit, topRect, topRect, null);
            canvas.drawBitmap(proBit, bottomRect, bottomRect, null);
            if (updateImageListener != null) {
                // Runs on every redraw, so the listener hears the current value after touch events
                // and setProgress calls.
                updateImageListener.onPositionChanged(this, currentValue, imageSize);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
        // The rects are made only on the first layout. Later layouts update the cached size but
        // keep splitY's pixel value. Example: height 300, progress 40 and maxValue 100 give splitY
        // = 300 - 120 = 180.
        if (this.topRect == null) {
            if (this.splitY == -1) {
                this.splitY = this.viewHeight - (((this.viewHeight * this.progress) / this.maxValue));
            }
            this.topRect = new Rect(0, 0, this.viewWidth, this.splitY);
            this.bottomRect = new Rect(0, this.splitY, this.viewWidth, this.viewHeight);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true even when touch is disabled keeps the whole gesture on this view.
        if (touchEnabled) {
            Log.d(logTag, "Current Process: " + currentValue + " id: " + getId());
            int height = getHeight();
            Log.d(logTag, "height: " + height);
            // Clamped to 0..height and redrawn for every event type, before any listener check.
            this.splitY = (int) event.getY();
            if (this.splitY < 0) {
                this.splitY = 0;
            } else if (this.splitY > height) {
                this.splitY = height;
            }
            invalidate();
            if (touchViewListener != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Scaling up needs both scaleEnabled and an animator. ACTION_UP and
                        // ACTION_CANCEL scale back whenever scaleEnabled is set.
                        if (scaleEnabled && animator != null) {
                            animate().scaleX(scaleFactor).scaleY(scaleFactor)
                                    .setDuration(350).setInterpolator(animator).start();
                            if (updateImageListener != null) {
                                updateImageListener.onSlide(this, scaleFactor);
                            }
                        }
                        touchStartY = (int) event.getY();
                        // The long press fires after 350 ms unless the finger lifts, moves too
                        // far or the gesture is cancelled first.
                        handler.postDelayed(longPressRunnable, 350);
                        break;
                    }
                    case MotionEvent.ACTION_UP:{
                        if (scaleEnabled) {
                            animate().scaleX(1).scaleY(1);
                            if (updateImageListener != null) {
                                updateImageListener.onCaptured(this);
                            }
                        }
                        // Lifting before 350 ms removes the long press. Re-enabling drag here
                        // undoes a long press for the next gesture.
                        handler.removeCallbacks(longPressRunnable);
                        if (scrollableListener != null) {
                            scrollableListener.onOpen();
                        }
                        isDragAllowed = true;
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:{
                        if (scaleEnabled) {
                            animate().scaleX(1).scaleY(1);
                            if (updateImageListener != null) {
                                updateImageListener.onCaptured(this);
                            }
                        }
                        handler.removeCallbacks(longPressRunnable);
                        if (scrollableListener != null) {
                            scrollableListener.onOpen();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:{
                        // Moving too far cancels the pending long press
                        if (Math.abs(event.getY() - touchStartY) > height / 26) {
                            // The threshold is height/26 in whole pixels, e.g. 10 px for a 260 px
                            // view. Once removed, the long press stays off for the rest of this
                            // gesture.
                            handler.removeCallbacks(longPressRunnable);
                        }
                        if (isDragAllowed) {
                            // The top maps to maxValue and the bottom to 0, using integer
                            // division. Example: height 200, splitY 50 and maxValue 100 give
                            // (150*100)/200 = 75.
                            currentValue = ((height - this.splitY) * maxValue) / height;
                            // onProgressStart is called on every allowed move, not just the first.
                            touchViewListener.onProgressStart(this, currentValue);
                            if (touchMoveListener != null) {
                                touchMoveListener.onProgressChanged(this, currentValue);
                            }
                            if (scrollableListener != null) {
                                scrollableListener.onClose();
                            }
                        }
                        break;
                    }
                }
            }
        }
        return true;
    }

    public void setActiveTouch(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setCustomAnimator(DampedCosineInterpolator customAnimator) {
        this.animator = customAnimator;
    }

    public void setOnSeekBarScrollableListener(OpenCloseListener listener) {
        this.scrollableListener = listener;
    }

    public void setOnSeekBarUpdateImageListener(ViewDragCallback listener) {
        this.updateImageListener = listener;
    }

    public void setOnTouchMoveSeekBarCommon(VerticalSeekBarListener listener) {
        this.touchMoveListener = listener;
    }

    public void setOnTouchViewSeekBar(VerticalSeekBarTrackingListener listener) {
        this.touchViewListener = listener;
    }

    public void setProgress(int progress) {
        // Before layout there is no height, so the value is kept in progress for onLayout.
        if (this.splitY == -1) {
            this.progress = progress;
            this.currentValue = progress;
            return;
        }
        this.currentValue = progress;
        // Inverse of the touch mapping, and no listener is called. Example: height 200, maxValue
        // 100 and progress 25 give splitY 150.
        this.splitY = (getHeight() * (this.maxValue - progress)) / this.maxValue;
        invalidate();
    }

    /**
     * Posted on ACTION_DOWN only when touchViewListener is set. It reports the current value as a
     * stop and turns off dragging until ACTION_UP.
     */
    final class LongPressRunnable implements Runnable {
        final CustomVerticalSeekBar owner;

        LongPressRunnable(CustomVerticalSeekBar seekBar) {
            owner = seekBar;
        }

        @Override
        public final void run() {
            Log.d(logTag, "Seek bar long press" + currentValue);
            owner.touchViewListener.onProgressStop(owner, currentValue);
            isDragAllowed = false;
        }
    }
}
