/*
 * Shows and hides a ConstraintLayout with an animation chosen by animationType, but only when its
 * visibility actually changes. Six animations are loaded from resources in every constructor. The
 * four slide-ins get an overshoot interpolator, and the view listens to all six so it can clear
 * whichever one finishes. setVisibility picks the animation, enables or disables the view, starts
 * the animation and then applies the new visibility.
 */
package com.selsalor.tools.controlcenterOS.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsalor.tools.controlcenterOS.R;

public class ConstraintLayoutAnimation extends ConstraintLayout implements Animation.AnimationListener {
    public Animation leftInAnimation;
    public Animation topInAnimation;
    public Animation rightInAnimation;
    public Animation upAnimation;
    public Animation fadeInAnimation;
    /**
     * Selects the show animation: 0 is up, 1 is left-in, 2 is right-in, 3 is top-in and 4 is
     * fade-in. Only 4 also fades out on hide.
     */
    public int animationType = 4;
    private Animation fadeOutAnimation;

    public ConstraintLayoutAnimation(Context context) {
        super(context);
        initAnimations(context);
    }

    public ConstraintLayoutAnimation(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAnimations(context);
    }

    public ConstraintLayoutAnimation(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAnimations(context);
    }

    private void initAnimations(Context context) {
        // A tension of 1.0 carries the slide slightly past its end position before settling; the
        // fade animations keep the interpolator defined in their resources.
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator(1.0f);
        topInAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_top_in);
        leftInAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_left_in);
        rightInAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_right_in);
        upAnimation = AnimationUtils.loadAnimation(context, R.anim.control_view_slide_up);
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_0);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_0);
        topInAnimation.setInterpolator(overshootInterpolator);
        leftInAnimation.setInterpolator(overshootInterpolator);
        rightInAnimation.setInterpolator(overshootInterpolator);
        upAnimation.setInterpolator(overshootInterpolator);
        topInAnimation.setAnimationListener(this);
        leftInAnimation.setAnimationListener(this);
        rightInAnimation.setAnimationListener(this);
        upAnimation.setAnimationListener(this);
        fadeInAnimation.setAnimationListener(this);
        fadeOutAnimation.setAnimationListener(this);
    }

    public void onAnimationEnd(Animation animation) {
        // Detaches the finished animation from the view when any of the six ends.
        clearAnimation();
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

    public void setAnimationType(int type) {
        animationType = type;
    }

    public void setVisibility(int visibility) {
        // Setting the same visibility again starts no animation, though super.setVisibility still
        // runs below.
        if (getVisibility() != visibility) {
            // This is the fallback: a show with an animationType outside 0 to 4, or a hide with
            // any type other than 4, plays upAnimation.
            Animation animation = upAnimation;
            // The view is enabled while visible and disabled while hidden.
            if (visibility == VISIBLE) {
                setEnabled(true);
                switch (animationType) {
                    case 0:
                        animation = upAnimation;
                        break;
                    case 1:
                        animation = leftInAnimation;
                        break;
                    case 2:
                        animation = rightInAnimation;
                        break;
                    case 3:
                        animation = topInAnimation;
                        break;
                    case 4:
                        animation = fadeInAnimation;
                        break;
                }
            } else {
                setEnabled(false);
                // For example, type 2 shows with rightInAnimation but hides with upAnimation,
                // while type 4 fades in both directions.
                if (animationType == 4 && fadeOutAnimation != null) {
                    animation = fadeOutAnimation;
                }
            }
            // The animation starts before super.setVisibility applies the new state, so it is
            // already attached when the visibility changes.
            startAnimation(animation);
        }
        super.setVisibility(visibility);
    }
}
