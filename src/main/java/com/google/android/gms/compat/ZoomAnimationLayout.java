/*
 * Constraint layout that zooms in when it becomes visible and zooms out when it is hidden. The
 * animations are loaded once by every constructor. Changing visibility decides which one plays and
 * also enables or disables the layout. The layout clears each finished animation so that the next
 * change starts fresh.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsalor.tools.controlcenterOS.R;

public class ZoomAnimationLayout extends ConstraintLayout implements Animation.AnimationListener {

    private Animation zoomInAnimation;
    private Animation zoomOutAnimation;

    public ZoomAnimationLayout(Context context) {
        super(context);
        initAnimations(context);
    }

    public ZoomAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context);
    }

    public ZoomAnimationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimations(context);
    }

    /**
     * Shared by all three constructors, so both animations exist for any instance.
     */
    private void initAnimations(Context context) {
        zoomInAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
        zoomOutAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
        zoomInAnimation.setAnimationListener(this);
        zoomOutAnimation.setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void setVisibility(int visibility) {
        // Repeating the current visibility skips the animation and the enabled change, so calling
        // setVisibility(VISIBLE) twice does not zoom in twice.
        if (getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                setEnabled(true);
                if (zoomInAnimation != null) {
                    startAnimation(zoomInAnimation);
                }
            } else {
                setEnabled(false);
                if (zoomOutAnimation != null) {
                    startAnimation(zoomOutAnimation);
                }
            }
        }
        // Called in every case, after any animation has been started.
        super.setVisibility(visibility);
    }
}
