/*
 * Reads the global airplane-mode setting through the context's content resolver; a missing setting
 * reads as off, because the default passed in is 0.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.provider.Settings;

public final class AirplaneModeController {
  public Context context;

  public AirplaneModeController(Context context) {
    this.context = context;
  }

  public final boolean isAirplaneModeOn() {
    return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
  }
}
