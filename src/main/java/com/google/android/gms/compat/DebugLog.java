/*
 * Writes info-level log lines only while the private enabled flag is true, and that flag starts
 * false, so by default both methods do nothing. logMeasureSpec turns a View.MeasureSpec mode into
 * the name of its constant.
 */
package com.google.android.gms.compat;

import android.util.Log;
import android.view.View;

public final class DebugLog {
    private static boolean enabled = false;
    public static void log(String msg){
        if(enabled){
            Log.i("ColorSeekBarLib",msg);
        }
    }
    public static void logMeasureSpec(int mode){
        if(enabled){
            String mode_str = "";

            switch(mode){
                case View.MeasureSpec.AT_MOST:
                    mode_str = "AT_MOST";
                    break;
                case View.MeasureSpec.EXACTLY:
                    mode_str = "EXACTLY";
                    break;
                case View.MeasureSpec.UNSPECIFIED:
                    mode_str = "UNSPECIFIED";
                    break;
                default:
                    // Any value other than the three mode constants, such as a full measure spec
                    // that still carries size bits, is logged as its plain decimal number.
                    mode_str = String.valueOf(mode);
                    break;
            }
            Log.i("ColorSeekBarLib",mode_str);
        }
    }
}
