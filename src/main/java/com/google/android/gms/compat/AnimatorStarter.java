package com.google.android.gms.compat;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Collects target views and property values, then starts one ViewPropertyAnimator per view in c().
 * The end action runs once, on the first view's animation.
 */
public final class AnimatorStarter {
    private final ArrayList<View> views = new ArrayList<>();
    private Float scaleX, scaleY, alpha, translationX, translationY;
    private Interpolator interpolator;
    private long duration = -1, startDelay = -1;
    private AnimationEndAction endAction;
    private boolean withLayer;

    /** Starts a chain on one view. */
    public static AnimatorStarter a(View view) {
        return new AnimatorStarter().b(view);
    }

    /** Adds a target view. */
    public AnimatorStarter b(View view) {
        views.add(view);
        return this;
    }

    /** Adds target views. */
    public AnimatorStarter a(View[] targets) {
        views.addAll(Arrays.asList(targets));
        return this;
    }

    /** scaleX */
    public AnimatorStarter a(float value) {
        scaleX = value;
        return this;
    }

    /** scaleY */
    public AnimatorStarter b(float value) {
        scaleY = value;
        return this;
    }

    /** alpha */
    public AnimatorStarter c(float value) {
        alpha = value;
        return this;
    }

    /** translationX back to 0 */
    public AnimatorStarter e() {
        translationX = 0f;
        return this;
    }

    /** translationY back to 0 */
    public AnimatorStarter f() {
        translationY = 0f;
        return this;
    }

    public AnimatorStarter a(Interpolator value) {
        interpolator = value;
        return this;
    }

    /** duration in ms */
    public AnimatorStarter b(long value) {
        duration = value;
        return this;
    }

    /** start delay in ms */
    public AnimatorStarter a(long value) {
        startDelay = value;
        return this;
    }

    public AnimatorStarter a(AnimationEndAction action) {
        endAction = action;
        return this;
    }

    /** runs the animation on a hardware layer */
    public AnimatorStarter d() {
        withLayer = true;
        return this;
    }

    /** starts the animation on every target */
    public void c() {
        for (int i = 0; i < views.size(); i++) {
            ViewPropertyAnimator animator = views.get(i).animate();
            if (scaleX != null) animator.scaleX(scaleX);
            if (scaleY != null) animator.scaleY(scaleY);
            if (alpha != null) animator.alpha(alpha);
            if (translationX != null) animator.translationX(translationX);
            if (translationY != null) animator.translationY(translationY);
            if (interpolator != null) animator.setInterpolator(interpolator);
            if (duration >= 0) animator.setDuration(duration);
            if (startDelay >= 0) animator.setStartDelay(startDelay);
            if (withLayer) animator.withLayer();
            if (i == 0 && endAction != null) animator.withEndAction(endAction::a);
            animator.start();
        }
    }
}
