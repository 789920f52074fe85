/*
 * Grabs a single downscaled frame of the screen through MediaProjection and hands it to an
 * ImageLoadCallback as a Bitmap. startCapture opens RequestMediaProjectionActivity for consent
 * when neither a projection nor a consent intent is held. Otherwise it builds a MediaProjection
 * and a virtual display one tenth of the real screen size that renders into an ImageReader. The
 * first image becomes the bitmap and calls requestStop, which releases the display and stops the
 * projection on the handler's thread. OrientationListener rebuilds the display when rotation
 * changes during a capture, and ProjectionCallback clears the reader, listener and projection
 * after the projection stops.
 */
package com.google.android.gms.compat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.selsalor.tools.controlcenterOS.activity.RequestMediaProjectionActivity;

import java.nio.ByteBuffer;

public final class ScreenCaptureController {
  public MediaProjectionManager projectionManager;
  /**
   * Only ever assigned null in this class. startCapture passes it to getMediaProjection with
   * result code -1, which is Activity.RESULT_OK.
   */
  public Intent projectionIntent = null;
  public MediaProjection mediaProjection;

  /**
   * Read and set by the image listener on the handler's thread, and reset by startCapture.
   */
  public boolean capturing = false;
  VirtualDisplay virtualDisplay;
  ImageLoadCallback callback;
  OrientationListener orientationListener;
  ImageReader imageReader;

  Display display;
  Handler handler;
  private ProjectionCallback projectionCallback;
  private int densityDpi;
  private WindowManager windowManager;
  private Context context;
  /**
   * Last display rotation seen by OrientationListener. It starts at 0, which is
   * Surface.ROTATION_0.
   */
  int lastRotation;

  /**
   * Frame size in pixels, one tenth of the real display size, recomputed by each
   * startVirtualDisplay call.
   */
  int captureWidth;
  int captureHeight;

  public ScreenCaptureController(Context context, ImageLoadCallback callback,
      WindowManager windowManager) {
    this.context = context;
    this.callback = callback;
    this.windowManager = windowManager;

    // Below API 21 none of these fields is set, and startCapture returns at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      handler = new Handler();
      projectionManager = (MediaProjectionManager) this.context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
      densityDpi = this.context.getResources().getDisplayMetrics().densityDpi;
      display = this.windowManager.getDefaultDisplay();
      orientationListener = new OrientationListener(this.context);
      if (orientationListener.canDetectOrientation()) {
        orientationListener.enable();
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public final void requestStop() {
    if (handler != null) {
      // Posting runs stopCapture on the handler's thread, the same thread that delivers image and
      // projection callbacks.
      handler.post(this::stopCapture);
    }
  }

  private void stopCapture() {
    if (virtualDisplay != null) {
      virtualDisplay.release();
      virtualDisplay = null;
    }

    if (mediaProjection != null) {
      mediaProjection.stop();
      DragHelper.sendBroadcastAction("ACTION_STOP_SCREEN_SHOT", context);
      // Teardown is called by hand only for a callback that was never registered. A registered
      // callback receives onStop from the projection itself when stop is called.
      if (projectionCallback != null && !projectionCallback.legacyMode) {
        projectionCallback.onStop();
        projectionCallback = null;
      }
    }
  }

  public final synchronized void startCapture() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // When consent is needed, the callback is told to stop before the consent activity is
      // launched.
      boolean skip = mediaProjection == null && projectionIntent == null ? true : false;
      if (skip) {
        callback.onStop();
        Intent intent = new Intent(context, RequestMediaProjectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        return;
      }
    } else {
      return;
    }

    try {
      // An existing projection is reused; otherwise one is built from the saved consent intent.
      if (mediaProjection == null) {
        if (projectionManager != null) {
          mediaProjection = projectionManager.getMediaProjection(-1, projectionIntent);
        }
      }
      // Each start delivers a new first frame.
      capturing = false;
      startVirtualDisplay();
      // API 21 counts as legacy: its callback is created with the flag false and never registered,
      // so stopCapture calls its onStop directly.
      boolean legacy = Build.VERSION.SDK_INT <= 21;
      if (!legacy) {
        projectionCallback = new ProjectionCallback(true);
        mediaProjection.registerCallback(projectionCallback, handler);
      } else {
        projectionCallback = new ProjectionCallback(false);
      }
    } catch (Exception ex) {
      // Any failure, for example mediaProjection still being null when startVirtualDisplay runs,
      // stops the callback and sends the user back through the consent activity.
      callback.onStop();
      Intent intent = new Intent(context, RequestMediaProjectionActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      context.startActivity(intent);
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  final void startVirtualDisplay() {
    Point point = new Point();
    display.getRealSize(point);

    // Example: a 1080 x 2340 screen gives a 108 x 234 capture. The int cast truncates the float
    // quotient.
    captureWidth = (int) (((float) point.x) / 10);
    captureHeight = (int) (((float) point.y) / 10);

    // Format 1 is PixelFormat.RGBA_8888, four bytes per pixel, which matches the ARGB_8888 bitmap
    // filled later. maxImages 2 lets one image stay held while the next one arrives.
    imageReader = ImageReader.newInstance(captureWidth, captureHeight, 1, 2);

    // onStart fires before the display exists, so the callback is notified even if
    // createVirtualDisplay then throws into startCapture's catch.
    callback.onStart();
    virtualDisplay = mediaProjection.createVirtualDisplay("screen_capture",
        captureWidth,
        captureHeight,
        densityDpi,
        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
        imageReader.getSurface(),
        null,
        handler);
    // The listener is attached on the same handler, so frames are handled on the handler's thread.
    imageReader.setOnImageAvailableListener(new ImageAvailableListener(), handler);
  }

  final class OrientationListener extends OrientationEventListener {
    OrientationListener(Context context) {
      super(context);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final void onOrientationChanged(int orientation) {
      // The sensor angle is ignored; only a change in the display's rotation index leads to a
      // rebuild.
      int rotate = display.getRotation();
      if (rotate != lastRotation) {
        lastRotation = rotate;
        // With no capture running there is no display to rebuild, and the panel's background stays.
        if (virtualDisplay == null) {
          return;
        }
        // The old display and reader are released before startVirtualDisplay builds new ones from
        // the rotated real size, so width and height swap.
        try {
          if (virtualDisplay != null) {
            virtualDisplay.release();
          }
          if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
          }
          startVirtualDisplay();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  @TargetApi(Build.VERSION_CODES.KITKAT)
  final class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
    private ImageAvailableListener() {
    }

    public final void onImageAvailable(ImageReader imageReader) {
      Bitmap bitmap = null;
      Image image;
      try {
        // Reads the field rather than the argument; after a rotation rebuild, the field refers to
        // the newest reader.
        image = ScreenCaptureController.this.imageReader.acquireLatestImage();
        if (image == null) {
          image = ScreenCaptureController.this.imageReader.acquireNextImage();
        }
        if (image == null) {
          // Up to two retries, after 68 ms and then 36 ms, each blocking the handler's thread. If
          // every attempt returns null, the frame is skipped below.
          Thread.sleep(68);

          image = ScreenCaptureController.this.imageReader.acquireLatestImage();
          if (image == null) {
            image = ScreenCaptureController.this.imageReader.acquireNextImage();
          }
          if (image == null) {
            Thread.sleep(36);
            image = ScreenCaptureController.this.imageReader.acquireLatestImage();
            if (image == null) {
              image = ScreenCaptureController.this.imageReader.acquireNextImage();
            }
          }
        }
      } catch (Exception e) {
        // In this branch bitmap is still null and image is set to null, so the callback receives
        // null and capture stops.
        image = null;
        e.printStackTrace();
        if (bitmap != null) {
          bitmap.recycle();
        }

        if (image != null) {
          image.close();
        }
        ScreenCaptureController.this.callback.onBitmapLoaded(bitmap);
        ScreenCaptureController.this.requestStop();
        return;
      }

      try {
        // Only the first frame after startCapture becomes a bitmap. Later frames are closed and
        // ignored.
        if (image == null || ScreenCaptureController.this.capturing) {
          if (image != null) {
            image.close();
          }
          return;
        }

        // Setting the flag before the copy makes any frame that arrives meanwhile be dropped.
        // requestStop only posts, so the stop happens after this method returns.
        ScreenCaptureController.this.capturing = true;
        ScreenCaptureController.this.requestStop();

        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();

        int pixelStride = planes[0].getPixelStride();
        // Row padding counted in pixels. Example: width 108 at pixelStride 4 needs 432 bytes; a
        // rowStride of 448 gives pad (448 - 432) / 4 = 4, so the bitmap is 112 pixels wide to
        // match the buffer layout.
        int pad = (planes[0].getRowStride() - (ScreenCaptureController.this.captureWidth * pixelStride)) / pixelStride;
        bitmap = Bitmap.
            createBitmap(ScreenCaptureController.this.captureWidth + pad,
                ScreenCaptureController.this.captureHeight,
                Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);

        // Crops away the padding columns and keeps the leftmost captureWidth pixels.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, ScreenCaptureController.this.captureWidth,
            ScreenCaptureController.this.captureHeight);
        ScreenCaptureController.this.callback.onBitmapLoaded(bitmap);
        image.close();
      } catch (Exception e) {
        // On failure the callback still gets onBitmapLoaded with null, and capture is stopped.
        e.printStackTrace();
        if (bitmap != null) {
          bitmap.recycle();
          bitmap = null;
        }

        if (image != null) {
          image.close();
        }
        ScreenCaptureController.this.callback.onBitmapLoaded(bitmap);
        ScreenCaptureController.this.requestStop();
      }
    }
  }

  /**
   * Once the projection stops, clears the reader, the orientation listener and the projection on
   * the handler's thread. Afterwards mediaProjection is null, so the next startCapture that has a
   * saved intent builds a new projection.
   */
  final class ProjectionCallback extends MediaProjection.Callback {
    private final boolean legacyMode;

    private ProjectionCallback(boolean legacyMode) {
      this.legacyMode = legacyMode;
    }

    public final void onStop() {
      ScreenCaptureController.this.handler.post(new Runnable() {
        public final void run() {
          synchronized (this) {
            if (ScreenCaptureController.this.imageReader != null) {
              ScreenCaptureController.this.imageReader.setOnImageAvailableListener(null, null);
              ScreenCaptureController.this.imageReader.close();
            }
            if (ScreenCaptureController.this.orientationListener != null) {
              ScreenCaptureController.this.orientationListener.disable();
            }
            if (ScreenCaptureController.this.mediaProjection != null) {
              // Only a callback flagged true was registered, so only such a callback is
              // unregistered.
              if (legacyMode) {
                ScreenCaptureController.this.mediaProjection.unregisterCallback(ProjectionCallback.this);
              }
            }
            ScreenCaptureController.this.imageReader = null;
            ScreenCaptureController.this.orientationListener = null;
            ScreenCaptureController.this.mediaProjection = null;
          }
        }
      });
    }
  }
}
