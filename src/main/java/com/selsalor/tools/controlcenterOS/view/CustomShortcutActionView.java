/*
 * Shows one shortcut's icon as a tile and launches the shortcut's stored intent on tap.
 * bindShortcut stores the item and loads its icon through Glide. A tap plays a fade-out. At its
 * end the intent is started, or a toast or the permission screen is shown. A fade-in then runs,
 * and its end asks the removal listener to remove the view. A long press opens the customize
 * screen and requests removal.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.compat.ActionItem;
import com.google.android.gms.compat.MusicActions;
import com.google.android.gms.compat.OnRemoveRequestListener;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.CustomizeControl;
import com.selsalor.tools.controlcenterOS.activity.RequestPermissionActivity;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;

public class CustomShortcutActionView extends ImageViewClickAnimation implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Loaded from fade_out. Unlike the contact tile, the launch waits until this animation ends.
     */
    private Animation flashAnimation;
    private Animation fadeInAnimation;
    Context context;
    private ActionItem shortcut;
    private OnRemoveRequestListener removeViewListener;


    public CustomShortcutActionView(final Context context) {
        super(context);
        init(context);
    }

    public CustomShortcutActionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomShortcutActionView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        flashAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_out);
        fadeInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }


    /**
     * A null item, or clear set to true, leaves the image untouched but still replaces the stored
     * item that taps use.
     */
    @Override
    public final void bindShortcut(ActionItem shortcut, boolean clear) {
        this.shortcut = shortcut;
        if (this.shortcut != null && !clear) {
            // iconSignature becomes part of Glide's cache key, so a new signature loads the icon
            // again rather than reusing the cached result for the same source.
            Glide.with(context)
                    .load(shortcut.icon)
                    .transition(new DrawableTransitionOptions().crossFade(100))
                    .apply(new RequestOptions()
                            .signature(new ObjectKey(this.shortcut.iconSignature)))
                    .into(this);
        }
    }


    /**
     * Both listeners are reattached on every tap, replacing those of the previous tap.
     */
    @Override
    public void onClick(View v) {

        flashAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {

            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // With no stored item, the tap launches nothing but still fades back in and
                // requests removal.
                if (shortcut != null) {
                    CustomShortcutActionView view = CustomShortcutActionView.this;
                    ActionItem item = view.shortcut;
                    try {
                        // An empty item.name shows the not-found toast instead of launching.
                        if (!item.name.equals("")) {
                            Intent launchIntent = item.intent;
                            // setFlags replaces all flags item.intent already carried, and the change
                            // stays on the stored intent for later taps.
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Any failure here, such as no matching activity or a
                            // SecurityException, goes to the catch below.
                            view.context.startActivity(launchIntent);
                        } else {
                            Toast.makeText(view.context, view.context.getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Only a CALL intent without the permission leads to the permission
                        // screen. A CALL intent that failed with the permission granted, a null
                        // intent or action, or any other failure here shows the not-found toast.
                        try {
                            // A call shortcut fails without the call permission, so ask for it
                            if (item.intent.getAction().equals("android.intent.action.CALL")) {
                                if (ActivityCompat.checkSelfPermission(view.context, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                                    // The permission screen opens, but the shortcut is not
                                    // launched again on this tap.
                                    Intent intent = new Intent(view.context, RequestPermissionActivity.class);
                                    intent.setAction(MusicActions.INTENT_EXTRA_CALL_PHONE_PERMISSION);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    view.context.startActivity(intent);
                                } else {
                                    Toast.makeText(view.context, view.context.getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(view.context, view.context.getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(view.context, view.context.getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                // Reached on every path through this handler, so the tile fades back in and then
                // requests removal whether or not the launch worked.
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
                if (removeViewListener != null) {
                    removeViewListener.onRemoveRequest();
                }
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(flashAnimation);
    }

    /**
     * As in the contact tile, removal is requested only after a successful start, and true consumes
     * the long press.
     */
    @Override
    public boolean onLongClick(View view) {
        try {
            Intent intent = new Intent(context, CustomizeControl.class);
            // SINGLE_TOP avoids stacking a second customize screen when one is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
            if (removeViewListener != null) {
                removeViewListener.onRemoveRequest();
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public void setOnActionNeedRemoveView(OnRemoveRequestListener onRemoveRequestListener) {
        // Must be set before taps or long presses can ask for removal. A null listener makes both
        // skip that step.
        removeViewListener = onRemoveRequestListener;
    }
}
