/*
 * A record button that starts or stops screen recording through RecorderService. The first click
 * without stored consent opens RequestMediaProjectionActivity. Its result returns as the
 * "request_screen_record_ok" broadcast, which setScreenCaptureIntent stores before starting
 * recording at once. Later clicks start or stop the service directly, depending on whether it is
 * running. While recording, attaching shows a blinking red icon, and the stop broadcast restores
 * the normal icon. A long press opens RecordScreenActivity.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.MusicActions;
import com.google.android.gms.compat.OnRemoveRequestListener;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.RecordScreenActivity;
import com.selsalor.tools.controlcenterOS.activity.RequestMediaProjectionActivity;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;
import com.selsalor.tools.controlcenterOS.service.RecorderService;

public class RecordScreenActionView extends ImageViewClickAnimation implements View.OnClickListener, View.OnLongClickListener {

    Context context;
    private DrawableTransitionOptions requestOptions;
    /**
     * Consent data from the projection request. It is null until consent arrives and is reset on
     * teardown or failure. While it is set, clicks control the service without asking again.
     */
    private Intent projectionIntent = null;

    public RecordScreenActionView(Context context) {
        super(context);
        init(context);
    }

    public RecordScreenActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordScreenActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private OnRemoveRequestListener removeViewListener;
    /**
     * Created only when the view attaches while recording, so updateIcon does nothing otherwise.
     */
    private Animation blinkAnimation;

    private void init(Context context) {
        this.context = context;

        // A 66 ms crossfade, used for every icon swap.
        requestOptions = new DrawableTransitionOptions().crossFade(66);

        setOnClickListener(this);
        setOnLongClickListener(this);

        registerReceiver();


    }

    /**
     * Receives the consent result, the ACTION_UNREGISTER_ALL_CUSTOM_VIEW teardown and the stop notice. On Android 13 and above
     * the receiver is not exported.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("request_screen_record_ok");
        filter.addAction(MusicActions.ACTION_UNREGISTER_ALL_CUSTOM_VIEW);
        filter.addAction("ACTION_STOP_RECORD");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("request_screen_record_ok")) {
                        Bundle bundle = intent.getExtras();
                        // A broadcast without extras makes setScreenCaptureIntent throw inside its
                        // try, which leaves projectionIntent null.
                        setScreenCaptureIntent(bundle);
                    } else if (action.equals(MusicActions.ACTION_UNREGISTER_ALL_CUSTOM_VIEW)) {
                        try {
                            // An IllegalArgumentException from an earlier unregistration is
                            // ignored, so repeated teardown broadcasts are harmless.
                            RecordScreenActionView.this.context.unregisterReceiver(receiver);
                        } catch (IllegalArgumentException ignored) {
                        }
                        projectionIntent = null;
                        removeViewListener = null;
                    } else if (action.equals("ACTION_STOP_RECORD")) {
                        // Restores the icon after 500 ms. updateIcon is the receiver's own method
                        // below.
                        new Handler().postDelayed(this::updateIcon, 500);
                    }
                }
            }
        }

        private void updateIcon() {
            // Only an attached view that is blinking is changed. Otherwise onAttachedToWindow sets
            // the right icon on the next attach.
            if (RecordScreenActionView.this.isAttachedToWindow()) {
                if (blinkAnimation != null) {
                    Glide
                            .with(getContext())
                            .load("")
                            .placeholder(R.drawable.action_record)
                            .transition(requestOptions)
                            .into(RecordScreenActionView.this);

                    blinkAnimation.cancel();
                }

            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The icon shows whether RecorderService is running at the moment of attaching.
        if (!DragHelper.isServiceRunning(context, RecorderService.class)) {
            Glide
                    .with(getContext())
                    .load("")
                    .placeholder(R.drawable.action_record)
                    .transition(requestOptions)
                    .into(RecordScreenActionView.this);
        } else {
            Glide
                    .with(getContext())
                    .load("")
                    .placeholder(R.drawable.action_record_red)
                    .transition(requestOptions)
                    .into(RecordScreenActionView.this);

            // Alpha goes from 1 to 0.5 in 689 ms and reverses forever, so one fade out and back
            // takes 1378 ms.
            blinkAnimation = new AlphaAnimation(1, 0.5f);
            blinkAnimation.setDuration(689);

            blinkAnimation.setRepeatMode(Animation.REVERSE);
            blinkAnimation.setRepeatCount(Animation.INFINITE);
            blinkAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            RecordScreenActionView.this.startAnimation(blinkAnimation);
        }
    }

    @Override
    public void onClick(View v) {
        // On API 23 and above, when the storage permission is missing, no recording action runs.
        // The permission screen is launched and the panel closes.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && DragHelper.isStoragePermissionMissing(this.context)) {
            DragHelper.launchPermissionActivity(
                    MusicActions.INTENT_EXTRA_GRANT_WRITE_EXTERNAL_PERMISSION,
                    context);

            if (removeViewListener != null)
                removeViewListener.onRemoveRequest();
            return;
        } else if (projectionIntent != null) {
            Intent i;
            if (!DragHelper.isServiceRunning(context, RecorderService.class)) {
                i = new Intent(context, RecorderService.class);
                i.setAction("acme.services.action.startrecording");
                i.putExtra("recorder_intent_data", projectionIntent);
                i.putExtra("recorder_intent_result", -1);
            } else {
                i = new Intent(context, RecorderService.class);
                i.setAction("acme.services.action.stoprecording");
            }
            context.startService(i);
        } else {
            // No consent yet. The consent activity's result comes back through the
            // "request_screen_record_ok" broadcast.
            Intent i = new Intent(context, RequestMediaProjectionActivity.class);
            i.setAction("request_screen_record");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        }
        // Every path that did not return above asks the panel to close.
        if (removeViewListener != null)
            removeViewListener.onRemoveRequest();
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the infinite blink. It is recreated on the next attach if recording is still
        // running.
        RecordScreenActionView.this.clearAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onLongClick(View v) {
        try {
            Intent i = new Intent(context, RecordScreenActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        } catch (ActivityNotFoundException ActivityNotFound) {
            ActivityNotFound.printStackTrace();
        }
        if (removeViewListener != null)
            removeViewListener.onRemoveRequest();
        // Returning true consumes the long press, so onClick does not also run when the finger is
        // lifted.
        return true;
    }

    @Override
    public void setOnActionNeedRemoveView(OnRemoveRequestListener onRemoveRequestListener) {
        removeViewListener = onRemoveRequestListener;
    }

    /**
     * Stores the consent result intent from the bundle and starts recording immediately with it.
     * This works only on Lollipop and above. On any exception, the stored intent is cleared so the
     * next click asks for consent again.
     */
    public void setScreenCaptureIntent(Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                projectionIntent = (Intent) bundle.get("EXTRA_RESULT_INTENT");
                Intent intent = new Intent(context, RecorderService.class);
                intent.setAction("acme.services.action.startrecording");
                intent.putExtra("recorder_intent_data", projectionIntent);
                intent.putExtra("recorder_intent_result", -1);
                context.startService(intent);
            } catch (Exception ex) {
                projectionIntent = null;
            }
        }
    }
}
