/*
 * Shows an auto-rotate tile: an arrow image and a lock image inflated from rotate_action_layout,
 * over a background TransitionDrawable that cross-fades between two layers. init reads the
 * starting state from rotationSettings and builds three spring animations on the two images.
 * onAttachedToWindow re-reads the state and snaps the image levels and background to it, while
 * setAnimationRotate plays the change for a state the caller passes in. The public rotationEnabled
 * field is shared state: getState reports it and AccelerometerRotationTask writes it to the system
 * setting when run.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.google.android.gms.compat.AutoRotateController;
import com.google.android.gms.compat.ClickZoomLayout;
import com.google.android.gms.compat.DampedCosineInterpolator;
import com.selsalor.tools.controlcenterOS.R;

// Auto rotate screen
public class RotateActionView extends ClickZoomLayout {
    public Context context;
    public Handler handler;
    /**
     * Inside this class it is set only in init and on each attach; outside code may also assign
     * it.
     */
    public boolean rotationEnabled = false;

    private TransitionDrawable transition;
    /**
     * arrowAnimator spins the arrow, lockAnimator shakes the lock and arrowFadeAnimator nudges the
     * arrow; two of them target the same view and property.
     */
    private SpringAnimation arrowAnimator;
    private SpringAnimation lockAnimator;
    private SpringAnimation arrowFadeAnimator;
    private  ImageView arrowView;
    private  ImageView lockView;
    private String tag = "RotateActionView";
    private AutoRotateController rotationSettings;

    private SpringForce arrowAnimatorConfig = new SpringForce();
    private SpringForce lockAnimatorConfig = new SpringForce();
    private SpringForce arrowFadeConfig = new SpringForce();

    public RotateActionView(Context context) {
        super(context);
        init(context);
    }

    public RotateActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RotateActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Maps a state to the drawable level set on both images: true gives level 0 and false gives
     * level 1.
     */
    private static int rotationToLevel(Boolean rotationEnabled) {
        return rotationEnabled ? 0 : 1;
    }

    /**
     * Posted 50 ms after the lock starts toward 20 degrees, so the spring turns back to 0 before
     * it arrives.
     */
    private void resetLockAnimation() {
        lockAnimator.animateToFinalPosition(0.0f);
    }

    /**
     * Called by each constructor. The layout must hold rotate_arrow and rotate_lock, and this
     * view's background must be a TransitionDrawable, or the cast below throws ClassCastException.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.rotate_action_layout, this, true);
        this.context = context;
        arrowView = (ImageView) findViewById(R.id.rotate_arrow);
        lockView = (ImageView) findViewById(R.id.rotate_lock);
        handler = new Handler();

        rotationSettings = new AutoRotateController(this.context);
        rotationEnabled = rotationSettings.isAutoRotateEnabled();

        arrowAnimator = new SpringAnimation(arrowView, DynamicAnimation.ROTATION);
        // Damping 1 is critical damping, so the arrow reaches its target without overshoot;
        // stiffness 50 makes the turn slow.
        arrowAnimatorConfig.setDampingRatio(1f);
        arrowAnimatorConfig.setStiffness(50f);
        arrowAnimator.setSpring(arrowAnimatorConfig);

        lockAnimator = new SpringAnimation(lockView, DynamicAnimation.ROTATION);
        // Damping 0.2 with stiffness 200 gives a quick wobble that overshoots several times before
        // settling.
        lockAnimatorConfig.setDampingRatio(0.2f);
        lockAnimatorConfig.setStiffness(200f);
        lockAnimator.setSpring(lockAnimatorConfig);

        arrowFadeAnimator = new SpringAnimation(arrowView, DynamicAnimation.ROTATION);
        // Only damping is set, so this spring keeps SpringForce's default stiffness.
        arrowFadeConfig.setDampingRatio(0.26f);
        arrowFadeAnimator.setSpring(arrowFadeConfig);

        transition = (TransitionDrawable) getBackground();
        // With cross-fade on, the first layer fades out while the second fades in, rather than the
        // second being drawn over the first.
        transition.setCrossFadeEnabled(true);
    }

    private void resetArrowFade() {
        arrowFadeAnimator.animateToFinalPosition(0.0f);
    }

    /**
     * Returns the negation of rotationEnabled, so true means the field is false.
     */
    public boolean getState() {
        return !rotationEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Re-read on each attach so the tile follows a change made while it was detached.
        rotationEnabled = rotationSettings.isAutoRotateEnabled();

        arrowView.setImageLevel(rotationToLevel(rotationEnabled));
        lockView.setImageLevel(rotationToLevel(rotationEnabled));

        // When disabled, the second background layer is shown at once (duration 0); when enabled,
        // the first is shown, matching the levels set above.
        if (rotationSettings != null && !rotationEnabled) {
            transition.startTransition(0);
        } else {
            transition.resetTransition();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setCustomAnimator(DampedCosineInterpolator animator) {
        super.setCustomAnimator(animator);
    }

    /**
     * Plays the animation for the given state and sets the image levels; rotationEnabled is not
     * changed here.
     */
    public void setAnimationRotate(boolean enabled) {
        arrowView.setImageLevel(rotationToLevel(enabled));
        lockView.setImageLevel(rotationToLevel(enabled));

        if (enabled) {
            // The fade and the spin both drive arrowView through ROTATION, so the fade is halted
            // first. The else branch does the same for the spin.
            if (arrowFadeAnimator.canSkipToEnd()) {
                arrowFadeAnimator.skipToEnd();
            }
            transition.reverseTransition(300);
            // Spins the arrow to 360 degrees on the slow, non-overshooting spring.
            arrowAnimator.animateToFinalPosition(360.0f);
        } else {
            if (arrowAnimator.canSkipToEnd()) {
                arrowAnimator.skipToEnd();
            }
            transition.startTransition(300);
            // Pushes the arrow toward 20 degrees, then after 50 ms retargets it to 0, so the
            // lightly damped spring swings it back past 0 before it settles.
            arrowFadeAnimator.animateToFinalPosition(20.0f);
            new Handler().postDelayed(this::resetArrowFade, 50L);
        }
        // Runs in both branches: the lock heads toward 20 degrees and resetLockAnimation retargets
        // it to 0 after 50 ms, giving a short shake.
        lockAnimator.animateToFinalPosition(20.0f);
        new Handler().postDelayed(this::resetLockAnimation, 50L);
    }

    public final class AccelerometerRotationTask implements Runnable {
        @Override
        public final void run() {
            if (rotationSettings != null) {
                // Writes 1 when rotationEnabled is true and 0 when false, using the value the
                // field holds when the task runs.
                Settings.System.putInt(context.getContentResolver(), "accelerometer_rotation", rotationEnabled ? 1 : 0);
            }
        }
    }
}
