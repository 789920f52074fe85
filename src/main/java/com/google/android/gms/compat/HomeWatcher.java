package com.google.android.gms.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the Home and Recents keys, read from the "reason" of ACTION_CLOSE_SYSTEM_DIALOGS. The
 * owner registers d with b on a and unregisters it.
 */
public final class HomeWatcher {
    public Context a;
    public IntentFilter b = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    public b c;
    public a d;

    public HomeWatcher(Context context) {
        a = context;
    }

    /** a(): Home pressed; b(): Recents pressed. */
    public interface b {
        void a();
        void b();
    }

    public final class a extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                c.a();
            } else if ("recentapps".equals(reason)) {
                c.b();
            }
        }
    }
}
