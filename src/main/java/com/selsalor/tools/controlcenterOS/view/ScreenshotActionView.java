/*
 * Makes an image button that fades out, fades back in and then starts ScreenCaptureActivity when
 * tapped, and opens CustomizeControl when long-pressed. Both paths then call the
 * OnRemoveRequestListener set through setOnActionNeedRemoveView, if there is one. The two
 * animation listeners chain the steps: the end of the fade-out starts the fade-in, and the end of
 * the fade-in does the launch. The activity therefore starts only after both animations have
 * finished.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.compat.OnRemoveRequestListener;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.CustomizeControl;
import com.selsalor.tools.controlcenterOS.activity.ScreenCaptureActivity;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;

public class ScreenshotActionView extends ImageViewClickAnimation implements View.OnClickListener, View.OnLongClickListener {

    Context context;
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    private OnRemoveRequestListener actionListener;

    public ScreenshotActionView(Context context) {
        super(context);
        init(context);
    }

    public ScreenshotActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScreenshotActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Both animations are loaded once and reused on every tap, which is why onClick sets their
     * listeners each time.
     */
    private void init(Context context) {
        this.context = context;
        fadeOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_out);
        fadeInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);

        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // setAnimationListener replaces the previous listener rather than adding one, so repeated
        // taps do not stack launches.
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(Animation animation) {
                startAnimation(fadeInAnimation);
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
            }

        });

        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationEnd(Animation animation) {
                try {
                    // Starting an activity from this Context needs NEW_TASK; CLEAR_TOP removes any
                    // activities above an existing ScreenCaptureActivity in its task. A failure is
                    // swallowed and the remove request is still sent.
                    Intent ri = new Intent(context, ScreenCaptureActivity.class);
                    ri.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(ri);
                } catch (Exception e) {
                }
                if (actionListener != null) {
                    actionListener.onRemoveRequest();
                }
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }

            @Override
            public final void onAnimationStart(Animation animation) {
            }
        });

        startAnimation(fadeOutAnimation);
    }

    @Override
    public boolean onLongClick(View view) {
        try {
            Intent intent = new Intent(context, CustomizeControl.class);
            // SINGLE_TOP reuses CustomizeControl if it is already on top of its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);

            // Reached only when the launch succeeds; an ActivityNotFoundException skips the remove
            // request and is only printed.
            if (this.actionListener != null) {
                this.actionListener.onRemoveRequest();
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // True consumes the long press, so no tap follows when the finger is lifted.
        return true;
    }

    /**
     * Stores one listener, which both the tap path and the long-press path read.
     */
    @Override
    public void setOnActionNeedRemoveView(OnRemoveRequestListener listener) {
        actionListener = listener;
    }
}
