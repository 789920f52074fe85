/*
 * Drives the torch through the older android.hardware.Camera API by opening the camera, starting a
 * preview and switching the flash mode. TorchOnTask opens the camera in the background and sets
 * FLASH_MODE_TORCH in onPostExecute. TorchOffTask runs entirely in the background: it sets
 * FLASH_MODE_OFF, stops the preview and releases the camera. Both tasks share the camera and
 * parameters fields, and camera is null whenever no opened camera is held.
 */
package com.google.android.gms.compat;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;

public final class FlashlightController {

  Camera camera;
  Parameters parameters;
  private String tag = "FlashlightController";
  public boolean torchOn = false;

  final boolean openCamera() {
    boolean success = false;
    // An already-open camera makes this return false, so a second on-task in a row never reaches
    // the step that sets the torch.
    if (camera != null) {
      return false;
    }

    try {
      camera = Camera.open();
      parameters = camera.getParameters();
      // On models whose name passes this check, a placeholder SurfaceTexture is set as the preview
      // target before startPreview.
      if (Build.MODEL.contains("Nexus")) {
        camera.setPreviewTexture(new SurfaceTexture(0));
      }
      camera.startPreview();
      success = true;
    } catch (IOException e) {
        e.printStackTrace();
    } catch (Throwable th) {
        success = false;
    }
    // A camera opened without a running preview is let go, so the next on-task opens it again.
    if (!success && camera != null) {
      camera.release();
      camera = null;
    }
    return success;
  }

  @SuppressLint("StaticFieldLeak")
  public static final class TorchOnTask extends AsyncTask {
    private FlashlightController flashlight;

    public TorchOnTask(FlashlightController flashLight) {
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
        FlashlightController flashLight = flashlight;
        // parameters is the object read when the camera was opened. The flash mode is changed on
        // it and then written back to the camera.
        if (flashLight.camera != null && flashLight.parameters != null) {
          try {
            Parameters params = flashLight.parameters;
            params.setFlashMode(Parameters.FLASH_MODE_TORCH);
            flashLight.camera.setParameters(flashLight.parameters);
          } catch (Throwable e) {

          }
        }
      }
    }
  }

  public static final class TorchOffTask extends AsyncTask {
    private FlashlightController flashlight;

    public TorchOffTask(FlashlightController flashLight) {
      flashlight = flashLight;
    }

    @Override
    protected final Object doInBackground(Object[] objs) {
      if (flashlight.camera != null && flashlight.parameters != null) {
        try {
          Parameters params = flashlight.parameters;
          params.setFlashMode(Parameters.FLASH_MODE_OFF);
          flashlight.camera.setParameters(flashlight.parameters);
        } catch (Throwable e) {

        }
      }

      if (flashlight.camera != null) {
        try {
          flashlight.camera.stopPreview();
          flashlight.torchOn = false;
        } catch (Throwable e) {

        }
        // release runs even when stopPreview throws, and setting camera to null lets the next
        // openCamera go ahead.
        flashlight.camera.release();
        flashlight.camera = null;
      }
      return null;
    }
  }
}
