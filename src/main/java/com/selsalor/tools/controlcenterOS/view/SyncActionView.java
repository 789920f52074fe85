/*
 * Shows whether master auto-sync is on with a cross-fading TransitionDrawable image: the second
 * layer when syncEnabled is true, the first when false. syncEnabled is read from
 * ContentResolver.getMasterSyncAutomatically in init and on each attach. SyncSettingTask writes
 * the field back with setMasterSyncAutomatically when it runs.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;

import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;

public class SyncActionView extends ImageViewClickAnimation {
    public boolean syncEnabled = false;
    public TransitionDrawable transition;
    public Handler handler;
    private String tag = "SyncActionView";

    public SyncActionView(Context context) {
        super(context);
        init();
    }

    public SyncActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SyncActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        handler = new Handler();
        syncEnabled = ContentResolver.getMasterSyncAutomatically();
        // The image must be a TransitionDrawable, or this cast throws ClassCastException.
        transition = (TransitionDrawable) getDrawable();
        transition.setCrossFadeEnabled(true);
    }

    public boolean getState() {
        return syncEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-read on each attach so the tile follows a change made while it was detached.
        syncEnabled = ContentResolver.getMasterSyncAutomatically();
        if (syncEnabled) {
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

    public final class SyncSettingTask implements Runnable {
        @Override
        public final void run() {
            // Applies the value syncEnabled holds when the task runs, not when it was created; if
            // it is posted on handler, onDetachedFromWindow drops it while it is still queued.
            ContentResolver.setMasterSyncAutomatically(syncEnabled);
        }
    }
}
