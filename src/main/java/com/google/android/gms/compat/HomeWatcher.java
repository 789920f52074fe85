package com.google.android.gms.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the Home and Recents keys, read from the "reason" of ACTION_CLOSE_SYSTEM_DIALOGS. The
 * owner registers receiver with filter on context and unregisters it.
 */
public final class HomeWatcher {
    public Context context;
    public IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    public OnHomePressedListener listener;
    public InnerReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public interface OnHomePressedListener {
        void onHomePressed();
        void onRecentsPressed();
    }

    public final class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                listener.onHomePressed();
            } else if ("recentapps".equals(reason)) {
                listener.onRecentsPressed();
            }
        }
    }
}
