/*
 * Shows one contact as a round image tile and places a phone call on tap. bindContact stores the
 * contact and loads its photo, or a lettered circle, through Glide. A tap plays a fade-out
 * animation. Its start triggers the call or a permission request, and its end starts a fade-in.
 * The end of the fade-in asks the listener from setOnActionNeedRemoveView to remove the view. A
 * long press opens the customize screen and asks for removal at once.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.compat.LetterColorPalette;
import com.google.android.gms.compat.LetterIconBuilder;
import com.google.android.gms.compat.MusicActions;
import com.google.android.gms.compat.OnRemoveRequestListener;
import com.google.android.gms.compat.SourceItem;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.CustomizeControl;
import com.selsalor.tools.controlcenterOS.activity.RequestPermissionActivity;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;

public class CustomContactsActionView extends ImageViewClickAnimation implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Loaded from the fade_out resource. The tap's action runs when this animation starts, and its
     * end leads into fadeInAnimation.
     */
    private Animation flashAnimation;
    private Animation fadeInAnimation;
    Context context;
    private SourceItem contact;
    private OnRemoveRequestListener removeViewListener;
    /**
     * Picks the letter icon's background color from the contact name.
     */
    private LetterColorPalette iconLoader;

    public CustomContactsActionView(final Context context) {
        super(context);
        init(context);
    }

    public CustomContactsActionView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomContactsActionView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. It keeps the context for Glide, intents and toasts, loads
     * both animations, and makes the view its own click and long-click handler.
     */
    private void init(Context context) {
        this.context = context;
        iconLoader = LetterColorPalette.DEFAULT;
        flashAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_out);
        fadeInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fade_in);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }


    /**
     * The item is stored even when clear is true or the item is null, so later taps act on it. In
     * those cases no image is loaded, and a tap with a null contact still animates and requests
     * removal but calls no one.
     */
    @Override
    public final void bindContact(final SourceItem contactItem, final boolean clear) {
        this.contact = contactItem;
        if (contact != null && !clear) {
            LetterIconBuilder defaultImg = null;
            // Without a photo, show the first letter of the name instead
            if (contact.icon == null) {
                // contact.name needs at least one character here, since its first char becomes the
                // placeholder letter.
                char letter = contact.name.charAt(0);
                defaultImg = LetterIconBuilder.builder()
                        .beginConfig()
                        .bold()
                        .toUpperCase()
                        .endConfig()
                        .buildRound(String.valueOf(letter), iconLoader.getColor(contact.name));
            }
            // When contact.icon is null, Glide has nothing to load and shows the letter
            // placeholder. Otherwise defaultImg stays null, and the photo is circle-cropped and
            // cross-faded in over 100 ms.
            Glide.with(context)
                    .load(contact.icon)
                    .placeholder(defaultImg)
                    .apply(RequestOptions.circleCropTransform())
                    .transition(new DrawableTransitionOptions().crossFade(100))
                    .into(this);
        }
    }


    @Override
    public void onClick(View v) {

        // Both listeners are attached again on every tap, replacing those of the previous tap, so
        // the stored contact is read when the animation actually starts.
        flashAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
                if (contact != null) {
                    CustomContactsActionView view = CustomContactsActionView.this;
                    SourceItem item = view.contact;
                    try {
                        // An empty item.number ends the tap with no action. Any exception in this
                        // block, including a missing call handler, shows the not-found toast.
                        if (!item.number.equals("")) {
                            // Call directly when allowed, otherwise ask for the permission first
                            if (ActivityCompat.checkSelfPermission(view.context, "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
                                Intent intent = new Intent("android.intent.action.CALL");
                                intent.setData(Uri.parse("tel:" + item.number));
                                // NEW_TASK lets startActivity work when the view's context is not
                                // an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                view.context.startActivity(intent);
                                return;
                            }
                            // Without CALL_PHONE, this tap only opens the permission screen and
                            // places no call.
                            String action = MusicActions.INTENT_EXTRA_CALL_PHONE_PERMISSION;
                            try {
                                Intent intent = new Intent(view.context, RequestPermissionActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.setAction(action);
                                view.context.startActivity(intent);
                                return;
                            } catch (ActivityNotFoundException e) {
                                // A missing permission screen is only logged, so the outer catch
                                // and its toast are not reached.
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    } catch (Exception e) {
                        Toast.makeText(view.context, view.context.getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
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
                // Removal is requested after the fade-in whatever the call path did, including for
                // a null contact or an empty number.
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
     * The view is removed only if startActivity did not throw. Returning true consumes the long
     * press, so no onClick follows when the finger lifts.
     */
    @Override
    public boolean onLongClick(View view) {
        try {
            Intent intent = new Intent(context, CustomizeControl.class);
            // SINGLE_TOP reuses the customize screen if it is already on top instead of stacking
            // another copy.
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
        // The same listener serves the tap path, after the fade-in, and the long press. A null
        // listener makes both skip the removal step.
        removeViewListener = onRemoveRequestListener;
    }
}
