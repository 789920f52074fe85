/*
 * Reads and writes the system screen-off timeout in milliseconds. When writing, it maps a choice
 * index to a fixed duration.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.provider.Settings;

public final class ScreenTimeoutController {
  private Context context;
  private String tag = "ScreenTimeOutController";

  public ScreenTimeoutController(Context context) {
    this.context = context;
  }

  public final int getTimeout() {
    try {
      return Settings.System.getInt(context.getContentResolver(),
          Settings.System.SCREEN_OFF_TIMEOUT);
    } catch (Exception e) {
      // Any read failure, including a missing setting, reports 30000 ms.
      return 30000;
    }
  }

  public final void setTimeout(int timeout) {
    int time;

    // Index 0 gives 15 s, 1 gives 30 s, 2 gives 1 min, 3 gives 2 min, 4 gives 10 min and 5 gives
    // 30 min; any other index, negatives included, gives 30 s. Example: 3 yields 2 * 60 * 1000 =
    // 120000.
    switch (timeout) {
      case 0:
        time = 15000;
        break;
      case 1:
        time = 30000;
        break;
      case 2:
        time = 60 * 1000;
        break;
      case 3:
        time = 2 * 60 * 1000;
        break;
      case 4:
        time = 10 * 60 * 1000;
        break;
      case 5:
        time = 30 * 60 * 1000;
        break;
      default:
        time = 30000;
    }

    // Write failures are printed and dropped, and the previous timeout stays in place.
    try {
      Settings.System.putInt(context.getContentResolver(),
          Settings.System.SCREEN_OFF_TIMEOUT,
          time);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
