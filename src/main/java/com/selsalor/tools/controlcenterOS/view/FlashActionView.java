package com.selsalor.tools.controlcenterOS.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.compat.feu;
import com.google.android.gms.compat.fez;
import com.google.android.gms.compat.fga;
import com.google.android.gms.compat.fhm;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.RequestPermissionActivity;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;

/**
 * Tile that toggles the torch, using feu on API 23 and up and fez below it.
 */
public class FlashActionView extends ImageViewClickAnimation implements View.OnClickListener {

    private String logTag = "FlashActionView";
    private feu torch;
    private fez legacyTorch;
    private Animation flashAnimation;
    private Animation fadeInAnimation;
    private Context context;
    private fga removeViewListener;

    private boolean flashOn = false;

    public FlashActionView(final Context context) {
        super(context);
        init(context);
    }

    public FlashActionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlashActionView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * flashOn starts from the torch object's state. After that, this view flips it on every tap
     * that reaches the toggle.
     */
    private void init(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            torch = new feu(context);
            flashOn = this.torch.c;
        } else {
            legacyTorch = new fez();
            flashOn = this.legacyTorch.c;
        }
        fadeInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
        flashAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
        setOnClickListener(this);
    }


    /**
     * A null view, or a missing CAMERA grant on API 23 and up, asks the host to remove the view
     * and opens the permission screen instead of toggling. checkSelfPermission exists only from
     * API 23.
     */
    @Override
    public void onClick(View v) {
        if (v == null ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            if (removeViewListener != null) {
                removeViewListener.m_();
            }
            // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
            Intent intentFlash = new Intent(context, RequestPermissionActivity.class);
            intentFlash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intentFlash.setAction(fhm.i);
            context.startActivity(intentFlash);
            return;
        }

        // Without a camera the tap does nothing. flashOn is flipped before the task runs, and no
        // task result feeds back into it.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            flashOn = !flashOn;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (torch != null) {
                    if (flashOn) {
                        // THREAD_POOL_EXECUTOR lets tasks from rapid taps run in parallel rather
                        // than one after another.
                        new feu.b(torch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new feu.a(torch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } else {
                if (legacyTorch != null) {
                    if (flashOn) {
                        legacyTorch.c = true;
                        new fez.b(legacyTorch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        legacyTorch.c = false;
                        new fez.a(legacyTorch).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
            flashAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {

                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    // The icon follows flashOn as it stands when the first animation ends.
                    final int drawableResId = flashOn ? R.drawable.action_flash_on : R.drawable.action_flash;
                    setImageResource(drawableResId);
                    startAnimation(fadeInAnimation);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });

            fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {

                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(flashAnimation);
        }
    }


    @Override
    public void setOnActionNeedRemoveView(fga onRemoveRequestListener) {
        removeViewListener = onRemoveRequestListener;
    }
}
