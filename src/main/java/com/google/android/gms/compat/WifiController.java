/*
 * Hands out the system WifiManager, fetched from the application context on each call; with a null
 * context it returns null.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.net.wifi.WifiManager;

public final class WifiController {
  public Context context;

  public WifiController(Context context) {
    this.context = context;
  }

  public final WifiManager getWifiManager() {
    WifiManager manager = null;
    if (context != null) {
      manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
    return manager;
  }
}
