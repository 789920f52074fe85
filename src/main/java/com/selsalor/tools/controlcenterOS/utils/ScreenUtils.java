package com.selsalor.tools.controlcenterOS.utils;

import android.app.KeyguardManager;
import android.content.Context;

import com.selsalor.tools.controlcenterOS.control.MyApplication;

public final class ScreenUtils {

    /**
     * True while the lock screen is showing. Uses the application context that MyApplication keeps.
     */
    public static boolean isKeyguardLocked() {
        Context context = MyApplication.preferences.context;
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }
}
