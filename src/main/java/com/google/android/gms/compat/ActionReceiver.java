/*
 * Broadcast receiver that turns every received broadcast into one call on a callback given at
 * construction, ignoring both the context and the intent's contents. The callback is fixed for the
 * receiver's lifetime, so a different reaction needs a new receiver.
 */
package com.google.android.gms.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ActionReceiver extends BroadcastReceiver {

    private final OnReceivedCallback listener;

    public ActionReceiver(OnReceivedCallback onReceivedCallback) {
        listener = onReceivedCallback;
    }

    public final void onReceive(Context context, Intent intent) {
        // A null callback is accepted, and broadcasts are then received and dropped without error.
        if (listener != null) {
            listener.onReceived();
        }
    }

    public interface OnReceivedCallback {
        void onReceived();
    }
}
