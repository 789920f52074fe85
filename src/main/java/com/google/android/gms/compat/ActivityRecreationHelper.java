package com.google.android.gms.compat;

import android.app.Activity;
import android.content.Intent;

public final class ActivityRecreationHelper {

    /**
     * Shows the activity again so that a locale change takes effect. With animate, the activity is
     * restarted from its intent with a fade; otherwise it is recreated in place.
     */
    public static void recreate(Activity activity, boolean animate) {
        if (animate) {
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            activity.recreate();
        }
    }
}
