/*
 * Broadcasts ACTION_SETTINGS_CHANGED to this app's own receivers each time update runs; init does
 * nothing more than send the same broadcast once.
 */
package com.selsalor.tools.controlcenterOS.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's receivers that the gesture settings were changed.
 */
public class SettingsController {
    public static final String ACTION_SETTINGS_CHANGED = "com.selsalor.tools.controlcenterOS.SETTINGS_CHANGED";
    private final Context context;

    public SettingsController(Context context) {
        this.context = context;
    }

    public void init() {
        update();
    }

    public void update() {
        context.sendBroadcast(new Intent(ACTION_SETTINGS_CHANGED).setPackage(context.getPackageName()));
    }
}
