/*
 * Reads and writes the system screen-brightness value and its automatic or manual mode through
 * Settings.System. Reads fall back instead of throwing: a missing mode reads as manual, and a
 * missing brightness reads as 0.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.provider.Settings;

public final class BrightnessController {
  private Context context;
  private String tag = "BrightnessController";

  public BrightnessController(Context context) {
    this.context = context;
  }

  /**
   * The value is written as given, with no range check here.
   */
  public final void setBrightness(int brightness) {
    Settings.System.putInt(context.getContentResolver(),
        Settings.System.SCREEN_BRIGHTNESS,
        brightness);
  }

  public final void setAutoBrightness(boolean auto) {
    // Only the automatic branch swallows failures, such as a SecurityException when the app may
    // not write system settings. The same failure when switching to manual reaches the caller.
    if (auto) {
      try {
        Settings.System.putInt(context.getContentResolver(),
            Settings.System.SCREEN_BRIGHTNESS_MODE,
            Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
      } catch (Throwable e) {

      }
    } else {
      Settings.System.putInt(context.getContentResolver(),
          Settings.System.SCREEN_BRIGHTNESS_MODE,
          Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
  }

  public final boolean isAutoBrightness() {
    try {
      int autoBrightness = Settings.System.getInt(context.getContentResolver(),
          Settings.System.SCREEN_BRIGHTNESS_MODE);
      return autoBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    } catch (Throwable e) {
    }
    return false;
  }

  public final int getBrightness() {
    try {
      return Settings.System.getInt(context.getContentResolver(),
          Settings.System.SCREEN_BRIGHTNESS);
    } catch (Settings.SettingNotFoundException e) {

    }
    return 0;
  }

}
