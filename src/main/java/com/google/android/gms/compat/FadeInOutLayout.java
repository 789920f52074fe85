/*
 * Constraint layout that fades in each time it is attached to a window and starts a fade-out when
 * detached. Both animations are loaded once in the constructor from resources. The layout listens
 * to its own animations and clears the finished one, and it is enabled only while attached.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selsalor.tools.controlcenterOS.R;

public class FadeInOutLayout extends ConstraintLayout implements Animation.AnimationListener {

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * Only this constructor loads the animations; the null checks below guard their use.
     */
    public FadeInOutLayout(Context context) {
        super(context);
        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_0);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_0);
        fadeInAnimation.setAnimationListener(this);
        fadeOutAnimation.setAnimationListener(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the finished animation detaches it from the view, so the next attach can start
        // the fade-in again from the beginning.
        clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Enabled only while attached, and set before the fade-in starts.
        setEnabled(true);
        if (fadeInAnimation != null) {
            startAnimation(fadeInAnimation);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disabled first, then the fade-out is started after the base class has already detached
        // the view.
        setEnabled(false);
        if (fadeOutAnimation != null) {
            startAnimation(fadeOutAnimation);
        }
    }
}
