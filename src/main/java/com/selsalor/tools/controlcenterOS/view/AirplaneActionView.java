/*
 * An image view that mirrors the device's airplane-mode state through a cross-fading two-layer
 * icon. init runs from every constructor: it makes the AirplaneModeController, caches the current
 * state in enabled and takes the drawable. onAttachedToWindow queries the controller again and
 * snaps the icon to the matching layer.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import com.google.android.gms.compat.AirplaneModeController;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;

@SuppressLint("AppCompatCustomView")
public class AirplaneActionView extends ImageViewClickAnimation {
    public AirplaneModeController stateHelper;
    public TransitionDrawable iconDrawable;
    public boolean enabled=false;
    private String tag="AirplaneActionView";

    public AirplaneActionView(Context context) {
        super(context);
        init(context);
    }
    public AirplaneActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AirplaneActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        stateHelper = new AirplaneModeController(context);
        enabled=stateHelper.isAirplaneModeOn();
        // Precondition: the view's drawable must be a TransitionDrawable, or this cast throws
        // while the view is being constructed.
        iconDrawable= (TransitionDrawable) getDrawable();
        iconDrawable.setCrossFadeEnabled(true);
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reads the live state rather than the enabled field, which only init sets; a 0 ms
        // transition jumps straight to the second layer.
        if (stateHelper != null && stateHelper.isAirplaneModeOn()){
            iconDrawable.startTransition(0);
        }
        else {
            iconDrawable.resetTransition();
        }
    }
}
