/*
 * Wraps AudioManager for ringer mode and per-stream volume, and checks Do Not Disturb policy
 * access through NotificationManager. The volume setters swallow exceptions. setRingerMode and the
 * getters let exceptions reach the caller.
 */
package com.google.android.gms.compat;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public final class SoundModeController {
  private Context context;
  private String tag = "SoundModeController";
  public AudioManager audioManager;

  public SoundModeController(Context context) {
    this.context = context;
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }

  public final void setRingerMode(int mode) {
    audioManager.setRingerMode(mode);
  }

  public final boolean isSilentMode() {
    boolean silent;
    // A null audioManager reads as not silent instead of failing.
    if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
      silent = true;
    } else {
      silent = false;
    }
    return silent;
  }

  public final int getMaxVolume(int stream) {
    return audioManager.getStreamMaxVolume(stream);
  }

  public final boolean isDndAccessGranted() {
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    boolean pass = true;
    // Before API 23 there is no policy access to grant, so access counts as granted. From API 23
    // on, a missing NotificationManager also counts as not granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (manager == null || !manager.isNotificationPolicyAccessGranted())) {
      pass = false;
    }

    return pass;
  }

  public final int getVolume(int stream) {
    return audioManager.getStreamVolume(stream);
  }

  public final void setMediaVolume(int volume) {
    try {
      // Flags 0 changes media volume without showing the volume UI or playing a sound.
      audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    } catch (Exception ignored) {

    }
  }

  public final void setSystemVolume(int volume) {
    try {
      // FLAG_ALLOW_RINGER_MODES lets a volume change move the ringer into vibrate or silent, for
      // example when the volume reaches 0. Any exception the call throws is dropped.
      audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volume,
          AudioManager.FLAG_ALLOW_RINGER_MODES);
    } catch (Exception ignored) {

    }
  }

  public final void setRingVolume(int volume) {
    try {
      audioManager.setStreamVolume(AudioManager.STREAM_RING, volume,
          AudioManager.FLAG_ALLOW_RINGER_MODES);
    } catch (Exception ignored) {

    }
  }

}
