/*
 * Toggles the device torch from a tile and swaps its icon between on and off. Each tap first
 * checks the camera permission. Without it, the tap asks for the view's removal and opens the
 * permission screen. Otherwise, on a device with a camera, it flips flashOn, queues an on or off
 * task, and plays two animations in turn, changing the icon between them.
 */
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

import com.google.android.gms.compat.CameraFlashLight;
import com.google.android.gms.compat.FlashlightController;
import com.google.android.gms.compat.MusicActions;
import com.google.android.gms.compat.OnRemoveRequestListener;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.RequestPermissionActivity;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;

/**
 * Tile that toggles the torch, using CameraFlashLight on API 23 and up and FlashlightController below it.
 */
public class FlashActionView extends ImageViewClickAnimation implements View.OnClickListener {

    private String logTag = "FlashActionView";
    private CameraFlashLight torch;
    private FlashlightController legacyTorch;
    private Animation flashAnimation;
    private Animation fadeInAnimation;
    private Context context;
    private OnRemoveRequestListener removeViewListener;

    /**
     * Local copy of the torch state. It is read from the controller in init, flipped on each tap,
     * and used to choose the icon.
     */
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

    private void init(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            torch = new CameraFlashLight(context);
            flashOn = this.torch.torchOn;
        } else {
            legacyTorch = new FlashlightController();
            flashOn = this.legacyTorch.torchOn;
        }
        fadeInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
        // Both fields load the fade_in resource, so a tap plays fade-in twice with the icon swap
        // in between.
        flashAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
        setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A null view also takes this path. Below API 23 only a null view leads here, since no
        // runtime camera check is made.
        if (v == null ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            // Removal is requested before the permission screen starts.
            if (removeViewListener != null) {
                removeViewListener.onRemoveRequest();
            }
            Intent intentFlash = new Intent(context, RequestPermissionActivity.class);
            intentFlash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intentFlash.setAction(MusicActions.INTENT_EXTRA_GRANT_CAMERA_PERMISSION);
            context.startActivity(intentFlash);
            return;
        }

        // Without the camera feature, the tap changes nothing: no toggle, no task and no
        // animation.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            flashOn = !flashOn;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (torch != null) {
                    if (flashOn) {
                        // SERIAL_EXECUTOR runs tasks from rapid taps one after another, so the
                        // torch ends in the state of the last tap.
                        new CameraFlashLight.TorchOnTask(torch).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    } else {
                        new CameraFlashLight.TorchOffTask(torch).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }
            } else {
                if (legacyTorch != null) {
                    if (flashOn) {
                        // The legacy controller's flag is set here, before its task is queued. On
                        // the API 23 path this view does not set it.
                        legacyTorch.torchOn = true;
                        new FlashlightController.TorchOnTask(legacyTorch).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    } else {
                        legacyTorch.torchOn = false;
                        new FlashlightController.TorchOffTask(legacyTorch).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }
            }
            flashAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public final void onAnimationStart(Animation animation) {

                }

                @Override
                public final void onAnimationEnd(Animation animation) {
                    // flashOn is read when the first animation ends, so the icon matches the
                    // latest tap even when taps come quickly.
                    final int drawableResId = flashOn ? R.drawable.action_flash_on : R.drawable.action_flash;
                    setImageResource(drawableResId);
                    startAnimation(fadeInAnimation);
                }

                @Override
                public final void onAnimationRepeat(Animation animation) {
                }
            });

            // Clears any earlier listener. Nothing follows the second animation, and a toggle
            // never requests removal.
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
    public void setOnActionNeedRemoveView(OnRemoveRequestListener onRemoveRequestListener) {
        // Only the permission path uses this listener.
        removeViewListener = onRemoveRequestListener;
    }
}
