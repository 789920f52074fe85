/*
 * Drives a silent-mode tile: the background TransitionDrawable and an animated icon show the
 * ringer state, and toggleSilent plays a change and then applies it. silentEnabled is the shared
 * state. It is read from silentSettings in init and on each attach. toggleSilent reads it to pick
 * the animation direction, and applyPolicy reads it to pick the ringer mode; neither method
 * changes it. applyPolicy is posted on handler 300 ms after toggleSilent, so the ringer changes
 * after the animation has begun.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.compat.DampedCosineInterpolator;
import com.google.android.gms.compat.SoundModeController;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;

public class SilentActionView extends ImageViewClickAnimation {
    public boolean silentEnabled = false;
    public TransitionDrawable transition;
    private Handler handler;
    public AnimationDrawable animation;
    private SoundModeController silentSettings;
    private String tag = "SilentActionView";
    private DrawableTransitionOptions animationOptions;

    public SilentActionView(Context context) {
        super(context);
        init(context);
    }

    public SilentActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SilentActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        handler = new Handler();
        // Each Glide load below cross-fades over 150 ms.
        animationOptions = new DrawableTransitionOptions().crossFade(150);
        silentSettings = new SoundModeController(context);
        silentEnabled = silentSettings.isSilentMode();
        // These casts need a TransitionDrawable background and an AnimationDrawable image; any
        // other drawable throws ClassCastException.
        transition = (TransitionDrawable) getBackground();
        transition.setCrossFadeEnabled(true);
        animation = (AnimationDrawable) getDrawable();

    }

    /**
     * Sets the ringer to normal when silentEnabled is false. Otherwise it sets silent only if
     * silentSettings.isDndAccessGranted() is true. If not, the notification policy access screen opens, which
     * exists only from Android M, and a failed launch shows a toast.
     */
    private void applyPolicy() {
        if (silentSettings != null) {
            if (!silentEnabled) {
                silentSettings.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            } else if (silentSettings.isDndAccessGranted()) {
                silentSettings.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            } else {
                try {
                    if (!silentSettings.isDndAccessGranted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getContext().startActivity(intent);
                    }
                } catch (Throwable e) {
                    Toast.makeText(getContext(), R.string.application_not_found, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public final void toggleSilent() {
        if (silentEnabled) {
            transition.reverseTransition(200);
            Glide.with(getContext()).load("").placeholder(R.drawable.ic_slient_on_to_off).transition(animationOptions).into(SilentActionView.this);
        } else {
            transition.startTransition(200);
            Glide.with(getContext()).load("").placeholder(R.drawable.ic_slient_off_to_on).transition(animationOptions).into(SilentActionView.this);
        }
        // Fetched again after the Glide call so that start() runs on the drawable now on the view,
        // not the one cached in init; the cast needs an AnimationDrawable.
        animation = (AnimationDrawable) getDrawable();
        animation.start();
        // Drops a pending applyPolicy, so several quick taps apply only once, 300 ms after the
        // last one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::applyPolicy, 300);
    }

    /**
     * Returns silentEnabled as last read or set, with no new query.
     */
    public boolean getState() {
        return silentEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Puts level_list_slient on the view so that setImageLevel below can choose its level: 0
        // when silent, 1 otherwise.
        Glide.with(getContext())
                .load("")
                .placeholder(R.drawable.level_list_slient)
                .transition(animationOptions)
                .into(this);

        // Re-read on attach, so a tap flips the ringer as it is now.
        if (silentSettings != null) silentEnabled = silentSettings.isSilentMode();
        // Silent shows the first background layer; otherwise the second is shown at once with
        // duration 0.
        if (silentEnabled) {
            transition.resetTransition();
            SilentActionView.this.setImageLevel(0);
        } else {
            transition.startTransition(0);
            SilentActionView.this.setImageLevel(1);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops a pending applyPolicy so the ringer is not changed after the view is detached.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setCustomAnimator(DampedCosineInterpolator animator) {
        super.setCustomAnimator(animator);
    }
}
