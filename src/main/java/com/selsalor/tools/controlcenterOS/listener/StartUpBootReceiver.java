/*
 * Starts ControlCenterService from any broadcast delivered to this receiver; the broadcast's
 * action is only logged, never checked.
 */
package com.selsalor.tools.controlcenterOS.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.selsalor.tools.controlcenterOS.service.ControlCenterService;

public class StartUpBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("BootReceiver", "" + intent.getAction());
        // The intent names the service class directly, so it needs no action to resolve.
        Intent serviceIntent = new Intent(context, ControlCenterService.class);
        // Below API 26 the service is started directly; from 26 on the start goes through
        // ContextCompat.startForegroundService instead.
        if (Build.VERSION.SDK_INT < 26) {
            context.startService(serviceIntent);
        } else {
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }
}
