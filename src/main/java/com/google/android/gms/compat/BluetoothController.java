/*
 * Reports whether the default Bluetooth adapter is on. Any throwable, including the null pointer
 * raised when the device has no adapter, is read as off.
 */
package com.google.android.gms.compat;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

public final class BluetoothController {
  private Context context;
  public BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

  public BluetoothController(Context context) {
    this.context = context;
  }

  public final boolean isBluetoothEnabled() {
    boolean enabled;
    try {
      enabled = adapter.isEnabled();
    } catch (Throwable e) {
      enabled = false;
    }
    return enabled;
  }
}
