/*
 * Shows Wi-Fi state on a tile and can switch it. wifiEnabled is read from wifiSettings'
 * WifiManager in init and on each attach, and selects the second or the first layer of the image's
 * TransitionDrawable. WifiToggleTask passes the field's value to setWifiEnabled when it runs and
 * opens the Wi-Fi settings screen if that call throws.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Toast;

import com.google.android.gms.compat.WifiController;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;

public class WifiActionView extends ImageViewClickAnimation {
    public boolean wifiEnabled = false;
    public TransitionDrawable transition;
    public Handler handler;
    private WifiController wifiSettings;
    private String tag = "WifiActionView";

    public WifiActionView(Context context) {
        super(context);
        init(context);
    }

    public WifiActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WifiActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        handler = new Handler();
        wifiSettings = new WifiController(context);
        wifiEnabled = wifiSettings.getWifiManager().isWifiEnabled();
        // The image must be a TransitionDrawable, or this cast throws ClassCastException.
        transition = (TransitionDrawable) getDrawable();
        transition.setCrossFadeEnabled(true);
    }

    /**
     * Returns wifiEnabled as last read or set, with no new query.
     */
    public boolean getState() {
        return wifiEnabled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Re-read on attach, so a tap flips the Wi-Fi state as it is now.
        if (wifiSettings != null) wifiEnabled = wifiSettings.getWifiManager().isWifiEnabled();
        // Duration 0 switches layers at once, with no animation.
        if (wifiEnabled) {
            transition.startTransition(0);
        } else {
            transition.resetTransition();
        }
    }

    public final class WifiToggleTask implements Runnable {
        /**
         * The task reads wifiEnabled when it runs, so the field must hold the wanted state by
         * then.
         */
        public WifiToggleTask() {
        }

        @Override
        public final void run() {
            // When there is no controller, the task does nothing.
            if (wifiSettings != null) {
                try {
                    // If the direct switch throws, Wi-Fi settings open instead. NEW_TASK is needed
                    // because wifiSettings.context is used as a plain Context. If that launch also
                    // fails, a toast shows.
                    wifiSettings.getWifiManager().setWifiEnabled(wifiEnabled);
                } catch (Exception e) {
                    try {
                        Intent ri = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        ri.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        wifiSettings.context.startActivity(ri);
                    } catch (Exception e2) {
                        Toast.makeText(wifiSettings.context, R.string.application_not_found,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
