package com.selsalor.tools.controlcenterOS.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.compat.fef;
import com.google.android.gms.compat.ffh;
import com.google.android.gms.compat.fga;
import com.google.android.gms.compat.fgf;
import com.google.android.gms.compat.fhf;
import com.google.android.gms.compat.fhg;
import com.google.android.gms.compat.fhj;
import com.google.android.gms.compat.fhk;
import com.google.android.gms.compat.fir;
import com.google.android.gms.compat.mj;
import com.google.android.gms.compat.sn;
import com.google.android.gms.compat.ur;
import com.google.android.gms.compat.vl;
import com.selsalor.tools.controlcenterOS.R;

/**
 * Zooms the same way as ConstraintLayoutClickAnimation, but through onTouchEvent. It therefore
 * sees only events that reach this view itself, not ones taken by an earlier handler.
 */
public class ImageViewClickAnimation extends AppCompatImageView {
    private static String TAG = "ImageViewClickAnimation";
    private float zoomScale = 1.1f;
    private ffh customAnimator;

    /**
     * readAttributes is skipped here, so zoomScale stays 1.1.
     */
    public ImageViewClickAnimation(Context context) {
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
        TypedArray array = context.obtainStyledAttributes(attrs, fef.a.ClickZoomAnimation);
        zoomScale = array.getFloat(0, 1.1f);
        array.recycle();
    }


    public void setItemState(fhf appInformation, boolean selected) {

    }

    public void setItemState(fhg tools, boolean selected) {

    }

    public void setItemState(fhj actionItem, boolean selected) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null && customAnimator != null) {


            // Logs every event once an animator is set.
            Log.d(TAG, "onTouchEvent: " + event.getAction());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.animate().scaleX(zoomScale).scaleY(zoomScale).setDuration(350).setInterpolator(customAnimator).start();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.animate().scaleX(1).scaleY(1);
                    break;
                case MotionEvent.ACTION_UP:
                    this.animate().scaleX(1).scaleY(1);
                    break;
            }
        }
        // Always defers to super, so click handling runs and its result is returned unchanged.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setCustomAnimator(ffh customAnimator) {
        this.customAnimator = customAnimator;
    }

    /**
     * The corner radius is the image_radius dimension in pixels. The string given to vl is the
     * current time, so it differs on every call.
     */
    public void setCustomizeImage(String url) {
        mj.b(getContext())
                .a(url).a(ur.a(new fir(getContext().getResources().getDimensionPixelOffset(R.dimen.image_radius))).a(new vl("" + System.currentTimeMillis())))
                .a(new sn().a(100))
                .a(this);
    }

    /**
     * Throwable is caught, so errors as well as exceptions fall back to fetching the drawable from
     * resources directly.
     */
    @Override
    public void setImageResource(int resId) {
        try {
            super.setImageResource(resId);
        } catch (Throwable e) {
            setImageDrawable(getResources().getDrawable(resId));
        }
    }

    public void setOnActionNeedRemoveView(fga listener) {

    }

    public void setOnFolderClickListener(fgf onFolderClick) {

    }

    public void setPosition(int position) {

    }

    public void setTools(fhk tools) {

    }
}
