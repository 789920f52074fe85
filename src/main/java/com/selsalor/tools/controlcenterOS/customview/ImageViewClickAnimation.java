/*
 * An AppCompatImageView that zooms while pressed, loads images from a URL with rounded corners,
 * and tries a second way of loading when setting a resource fails. The press effect uses zoomScale
 * from the ClickZoomAnimation attribute and runs only after setCustomAnimator supplies an
 * interpolator. setCustomizeImage hands loading to Glide, which sets the resulting drawable on
 * this view.
 */
package com.selsalor.tools.controlcenterOS.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.compat.ActionItem;
import com.google.android.gms.compat.AddItem;
import com.google.android.gms.compat.DampedCosineInterpolator;
import com.google.android.gms.compat.FolderAppItem;
import com.google.android.gms.compat.OnRemoveRequestListener;
import com.google.android.gms.compat.PairResultListener;
import com.google.android.gms.compat.SourceItem;
import com.selsalor.tools.controlcenterOS.R;

public class ImageViewClickAnimation extends AppCompatImageView {
    /**
     * Tag for the touch log written in onTouchEvent.
     */
    private static String TAG = "ImageViewClickAnimation";
    private float zoomScale = 1.1f;
    private DampedCosineInterpolator customAnimator;

    public ImageViewClickAnimation(Context context) {
        // This constructor skips readAttributes, so zoomScale keeps its value of 1.1.
        super(context);
    }

    public ImageViewClickAnimation(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }


    public ImageViewClickAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ClickZoomAnimation);
        zoomScale = array.getFloat(0, 1.1f);
        array.recycle();
    }


    public void bindApp(FolderAppItem appInformation, boolean selected) {

    }

    public void bindContact(SourceItem tools, boolean selected) {

    }

    public void bindShortcut(ActionItem actionItem, boolean selected) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handled in onTouchEvent rather than dispatchTouchEvent, so it runs only when the event
        // reaches this view's own touch handling; for example, it does not run when an
        // OnTouchListener consumes the event. The return value is always super's.
        if (event != null && customAnimator != null) {


            Log.d(TAG, "onTouchEvent: " + event.getAction());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Grows to zoomScale, 1.1 by default, over 350 ms with the damped cosine
                    // interpolator.
                    this.animate().scaleX(zoomScale).scaleY(zoomScale).setDuration(350).setInterpolator(customAnimator).start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Release and cancel both return to scale 1; the animator begins on the next
                    // frame without an explicit start().
                    this.animate().scaleX(1).scaleY(1);
                    break;
                case MotionEvent.ACTION_UP:
                    this.animate().scaleX(1).scaleY(1);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setCustomAnimator(DampedCosineInterpolator customAnimator) {
        this.customAnimator = customAnimator;
    }

    /**
     * The corner radius is the image_radius dimension in pixels. The signature string is the
     * current time, so it differs on every call.
     */
    public void setCustomizeImage(String url) {
        // Rounded corners are applied as a bitmap transformation, and the result fades in over 100
        // ms. Because the signature changes on each call, Glide builds a new cache key instead of
        // reusing an earlier result for the same URL.
        Glide.with(getContext())
                .load(url).apply(RequestOptions.bitmapTransform(new RoundedCorners(getContext().getResources().getDimensionPixelOffset(R.dimen.image_radius))).signature(new ObjectKey("" + System.currentTimeMillis())))
                .transition(new DrawableTransitionOptions().crossFade(100))
                .into(this);
    }

    @Override
    public void setImageResource(int resId) {
        // Any Throwable from the normal path triggers the fallback, including errors as well as
        // exceptions.
        try {
            super.setImageResource(resId);
        } catch (Throwable e) {
            // The fallback loads the drawable directly through Resources.getDrawable; if that also
            // throws, the error propagates to the caller.
            setImageDrawable(getResources().getDrawable(resId));
        }
    }

    public void setOnActionNeedRemoveView(OnRemoveRequestListener listener) {

    }

    public void setOnFolderClickListener(PairResultListener onFolderClick) {

    }

    public void setPosition(int position) {

    }

    public void setTools(AddItem tools) {

    }
}
