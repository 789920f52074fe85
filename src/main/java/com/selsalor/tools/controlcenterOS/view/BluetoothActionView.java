/*
 * An icon view that shows the Bluetooth state and can push a chosen state to the adapter. init
 * caches the adapter state in enabled and prepares a cross-fading icon, and onAttachedToWindow
 * refreshes both. A BluetoothToggleTask writes whatever enabled holds to the adapter, so a caller
 * sets enabled first and then runs the task.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;

import com.google.android.gms.compat.BluetoothController;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;

@SuppressLint("AppCompatCustomView")
public class BluetoothActionView extends ImageViewClickAnimation {

    public TransitionDrawable iconDrawable;

    private BluetoothController bluetoothHelper;
    public boolean enabled = false;
    private String tag = "BluetoothActionView";


    public BluetoothActionView(Context context) {
        super(context);
        init(context);
    }

    public BluetoothActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BluetoothActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Created in init on the thread that constructs the view, so that thread must have a Looper or
     * construction throws.
     */
    public Handler handler;

    private void init(Context context) {
        handler = new Handler();
        bluetoothHelper = new BluetoothController(context);
        enabled = bluetoothHelper.isBluetoothEnabled();
        // The drawable must be a TransitionDrawable, otherwise this cast fails while the view is
        // constructed.
        iconDrawable = (TransitionDrawable) getDrawable();
        iconDrawable.setCrossFadeEnabled(true);
    }

    /**
     * Returns the cached flag, which changes only in init, on attach, or when a caller assigns
     * enabled.
     */
    public boolean getState() {
        return enabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-reads the live state on each attach, so a tap flips it as it is now; 0 ms makes the
        // switch instant.
        if (bluetoothHelper != null) enabled = bluetoothHelper.isBluetoothEnabled();
        if (enabled)
            iconDrawable.startTransition(0);
        else iconDrawable.resetTransition();
    }
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Applies the current value of enabled to the adapter; it does not invert it.
     */
    public final class BluetoothToggleTask implements Runnable {

        public BluetoothToggleTask() {
        }

        @SuppressLint("MissingPermission")
        @Override
        public final void run() {
            // Any Throwable, such as a missing-permission error, is caught and dropped, so a
            // failed toggle changes nothing and reports nothing.
            if (bluetoothHelper != null) {
                try {
                    // Fetches the default adapter only when the controller holds none; on hardware
                    // without Bluetooth it stays null, and the call below throws into the catch.
                    if (bluetoothHelper.adapter == null)
                        bluetoothHelper.adapter = BluetoothAdapter.getDefaultAdapter();
                    if (enabled)
                        bluetoothHelper.adapter.enable();
                    else
                        bluetoothHelper.adapter.disable();
                } catch (Throwable th) {
                }
            }
        }
    }
}
