/*
 * Reports whether the system accelerometer-rotation setting is exactly 1; a missing setting
 * defaults to 0, and any value other than 1 reads as disabled.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.provider.Settings;

public final class AutoRotateController {
  public Context context;

  public AutoRotateController(Context context) {
    this.context = context;
  }

  public final boolean isAutoRotateEnabled() {
    return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
  }
}
