/*
 * Builds one animation for several views. The setters only record values, and nothing moves until
 * start(). start() then applies the same recorded values to each view's own ViewPropertyAnimator.
 * Values left unset are not touched on the animator, so the view's current or default setting
 * stays in effect.
 */
package com.google.android.gms.compat;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Collects target views and property values, then starts one ViewPropertyAnimator per view in start().
 * The end action runs once, on the first view's animation.
 */
public final class AnimatorStarter {
    private final ArrayList<View> views = new ArrayList<>();
    /**
     * Boxed Floats so that null can mean "not requested"; start() skips every null property.
     */
    private Float scaleX, scaleY, alpha, translationX, translationY;
    private Interpolator interpolator;
    /**
     * -1 marks "not set"; start() only applies values of zero or more, so the animator's own
     * duration and delay stay otherwise.
     */
    private long duration = -1, startDelay = -1;
    private AnimationEndAction endAction;
    private boolean withLayer;

    /** Starts a chain on one view. */
    public static AnimatorStarter of(View view) {
        return new AnimatorStarter().target(view);
    }

    /** Adds a target view. */
    public AnimatorStarter target(View view) {
        views.add(view);
        return this;
    }

    /** Adds target views. */
    public AnimatorStarter targets(View[] targets) {
        // Adds the views in array order, after any targets added earlier; order matters because
        // only the first view carries the end action.
        views.addAll(Arrays.asList(targets));
        return this;
    }

    public AnimatorStarter scaleX(float value) {
        scaleX = value;
        return this;
    }

    public AnimatorStarter scaleY(float value) {
        scaleY = value;
        return this;
    }

    public AnimatorStarter alpha(float value) {
        alpha = value;
        return this;
    }

    /**
     * Animates the translation back to 0, returning the view to its laid-out position.
     */
    public AnimatorStarter resetTranslationX() {
        translationX = 0f;
        return this;
    }

    public AnimatorStarter resetTranslationY() {
        translationY = 0f;
        return this;
    }

    public AnimatorStarter interpolator(Interpolator value) {
        interpolator = value;
        return this;
    }

    public AnimatorStarter duration(long value) {
        duration = value;
        return this;
    }

    public AnimatorStarter startDelay(long value) {
        startDelay = value;
        return this;
    }

    public AnimatorStarter endAction(AnimationEndAction action) {
        endAction = action;
        return this;
    }

    public AnimatorStarter withLayer() {
        withLayer = true;
        return this;
    }

    public void start() {
        for (int i = 0; i < views.size(); i++) {
            // Each view gets its own animator, but all of them share the recorded values,
            // interpolator and timing.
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
            // Attached only to index 0, so the action runs once no matter how many views animate.
            // With no targets, the loop never runs, so the action never runs either.
            if (i == 0 && endAction != null) animator.withEndAction(endAction::run);
            animator.start();
        }
    }
}
