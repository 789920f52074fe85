/*
 * Turns the torch on and off through the camera2 CameraManager, using the first camera id the
 * manager lists. openCamera fills the shared cameraManager and cameraId fields. TorchOnTask reruns
 * openCamera off the main thread, then sets torch mode in onPostExecute. TorchOffTask does no
 * background work and switches the torch off in onPostExecute. torchOn records the result of the
 * last call that did not throw.
 */
package com.google.android.gms.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public final class CameraFlashLight {
  CameraManager cameraManager;
  String cameraId;
  private String tag = "Camera2FlashLight";
  private Context context;
  public boolean torchOn = false;

  public CameraFlashLight(Context context) {
    // Errors from the first lookup are dropped. The fields may then stay null, and TorchOnTask
    // looks them up again.
    try {
      this.context = context;
      openCamera();
    } catch (Exception e) {

    }
  }

  /**
   * Returns true even when the manager is null and cameraId stays unset. It returns false only
   * when the lookup throws, for example when the id list is empty and index 0 is out of bounds.
   */
  final boolean openCamera() {
    boolean success = false;
    try {
      cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
      if (cameraManager != null) {
        cameraId = cameraManager.getCameraIdList()[0];
      }
      success = true;
    } catch (Exception e) {

    }
    return success;
  }

  public static final class TorchOnTask extends AsyncTask {
    private CameraFlashLight flashlight;

    public TorchOnTask(CameraFlashLight flashLight) {
      flashlight = flashLight;
    }

    @Override
    protected final Object doInBackground(Object[] objectArr) {
      return flashlight.openCamera();
    }

    @Override
    protected final void onPostExecute(Object o) {
      Boolean success = (Boolean) o;
      super.onPostExecute(success);
      if (success) {
        CameraFlashLight flashLight = flashlight;
        try {
          if (flashLight.cameraManager != null && flashLight.cameraId != null) {
            flashLight.cameraManager.setTorchMode(flashLight.cameraId, true);
            flashLight.torchOn = true;
          } else {
            // With a null manager or id, the lookup runs again on the UI thread. If a field is
            // still null, setTorchMode throws and the catch leaves torchOn unchanged.
            flashLight.openCamera();
            flashLight.cameraManager.setTorchMode(flashLight.cameraId, true);
            flashlight.torchOn = true;
          }
        } catch (Exception e) {
        }
      }
    }
  }

  public static final class TorchOffTask extends AsyncTask {
    private CameraFlashLight flashlight;

    public TorchOffTask(CameraFlashLight flashLight) {
      flashlight = flashLight;
    }

    @Override
    protected final Object doInBackground(Object[] objs) {
      return null;
    }

    @Override
    protected final void onPostExecute(Object o) {
      super.onPostExecute(o);
      CameraFlashLight flashlight = this.flashlight;
      try {
        final String cameraId = flashlight.cameraId;
        final CameraManager cameraManager = flashlight.cameraManager;
        cameraManager.setTorchMode(cameraId, false);
        flashlight.torchOn = false;
      } catch (Exception ignored) {

      }
    }
  }
}
