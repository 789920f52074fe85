/*
 * Takes one screenshot through MediaProjection, saves it as a PNG in an "iOS Control
 * Center/Screenshot" folder on external storage, then announces it with a media scan, a
 * notification and a toast. onCreate starts a looper thread whose handler carries the delayed
 * start and all image callbacks. It then either asks for capture consent or first requests write
 * storage under code 1. An accepted consent in onActivityResult yields the MediaProjection, and
 * startCapture then mirrors the screen into an ImageReader through a virtual display. ImageSaver
 * writes the first frame it gets, tears the projection down and finishes, while RotationListener
 * rebuilds the virtual display whenever the screen rotation changes.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.selsalor.tools.controlcenterOS.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScreenCaptureActivity extends Activity {
    private static final String TAG = ScreenCaptureActivity.class.getName();
    /**
     * Static and set in startCapture. ImageSaver appends the timestamped file name to it, which is
     * why it ends with a slash.
     */
    private static String screenshotDir;
    private Context context;
    private Display display;
    private int densityDpi;
    /**
     * Bound to the looper thread started in onCreate and assigned from inside that thread, so it
     * stays null until that thread has run.
     */
    private Handler handler;
    private int imageHeight;
    private int imageWidth;
    private ImageReader imageReader;
    private int lastRotation;
    private MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;
    private RotationListener orientationListener;
    /**
     * Set by the first frame that gets as far as saving, after which any later callback closes its
     * image and returns.
     */
    private boolean captureDone = false;
    private VirtualDisplay virtualDisplay;

    @TargetApi(21)
    private void startScreenCapture() {
        startActivityForResult(this.projectionManager.createScreenCaptureIntent(), 100);
    }

    @TargetApi(21)
    private void stopProjection() {
        // Nulling after stop makes a second call a no-op; both the save path and the cancel path
        // call it.
        if (this.mediaProjection != null) {
            this.mediaProjection.stop();
            this.mediaProjection = null;
        }
    }

    @TargetApi(19)
    private void releaseVirtualDisplay() {
        // The reader's listener is detached only when a display existed, so no more frames reach
        // ImageSaver after release.
        if (!(this.virtualDisplay == null)) {
            this.virtualDisplay.release();
            this.virtualDisplay = null;
            if (this.imageReader != null) {
                this.imageReader.setOnImageAvailableListener(null, null);
            }
        }
    }

    @TargetApi(21)
    private void createVirtualDisplay() {
        Point screenSize = new Point();
        // Size is read in the current orientation, so a portrait 1080x2340 screen gives a
        // 1080-wide, 2340-high reader, and a landscape rebuild swaps the two.
        this.display.getSize(screenSize);
        this.imageWidth = screenSize.x;
        this.imageHeight = screenSize.y;
        // The last argument lets at most 2 images be acquired and not yet closed at once, which is
        // why every path in ImageSaver closes its image.
        this.imageReader = ImageReader.newInstance(this.imageWidth, this.imageHeight, 1, 2);
        // The virtual display draws into the reader's surface, and its callbacks run on handler's
        // looper thread.
        this.virtualDisplay = this.mediaProjection.createVirtualDisplay("Screenshot_", this.imageWidth, this.imageHeight, this.densityDpi, 9, this.imageReader.getSurface(), null, this.handler);
        this.imageReader.setOnImageAvailableListener(new ImageSaver(), this.handler);
    }

    @Override
    @TargetApi(21)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 100) {
            return;
        }
        if (resultCode == RESULT_OK) {
            this.mediaProjection = this.projectionManager.getMediaProjection(resultCode, data);
            // startCapture runs on the looper thread 200 ms later rather than inside this
            // callback.
            this.handler.postDelayed(new Runnable() {
                public final void run() {
                    ScreenCaptureActivity.this.startCapture();
                }
            }, 200);
            return;
        }
        // Refusal or any other result code lands here. Release and stop are null-checked, so they
        // do nothing when no capture was set up, and the activity closes.
        releaseVirtualDisplay();
        stopProjection();
        finish();
    }

    private void startCapture() {
        Log.d(TAG, "Error postDelayed ");
        // Without a projection, or when the folder neither exists nor can be made, the method
        // returns and no capture starts.
        if (this.mediaProjection != null) {
            Log.d(TAG, "Error sMediaProjection ");
            screenshotDir = Environment.getExternalStorageDirectory() + "/iOS Control Center/Screenshot/";
            File folder = new File(screenshotDir);
            if (folder.exists() || folder.mkdirs()) {
                Log.d(TAG, "Error densityDpi " + screenshotDir);
                // Density and display are read here because createVirtualDisplay uses both, and
                // RotationListener later reads display too.
                this.densityDpi = getResources().getDisplayMetrics().densityDpi;
                this.display = getWindowManager().getDefaultDisplay();
                createVirtualDisplay();
                // The listener is enabled only now, after display is set, since
                // onOrientationChanged reads it.
                if (this.orientationListener.canDetectOrientation()) {
                    this.orientationListener.enable();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // Reset the VM policy so file:// URIs can be shared with the image viewer
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The thread exists only to own a Looper for handler, and Looper.loop blocks until
        // onDestroy quits it.
        new Thread() {
            public final void run() {
                Looper.prepare();
                ScreenCaptureActivity.this.handler = new Handler();
                Looper.loop();
            }
        }.start();
        this.projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        this.orientationListener = new RotationListener(this);
        // When checkSelfPermission gives 0 for write storage, consent is asked right away. On API 23+ storage is
        // requested first under code 1. Below API 23 nothing starts.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            startScreenCapture();
        } else if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        }
    }

    @TargetApi(19)
    final class ImageSaver implements ImageReader.OnImageAvailableListener {
        private ImageSaver() {
        }

        @Override
        public final void onImageAvailable(ImageReader reader) {
            Exception e;
            Image image = null;
            Bitmap bitmap = null;
            FileOutputStream fileOutputStream = null;
            try {
                // acquireLatestImage drops older queued frames and returns null when none is
                // waiting, with acquireNextImage as the fallback. Two more tries follow after 68
                // ms and then 36 ms sleeps, which block the looper thread.
                image = ScreenCaptureActivity.this.imageReader.acquireLatestImage();
                if (image == null) {
                    image = ScreenCaptureActivity.this.imageReader.acquireNextImage();
                }
                if (image == null) {
                    Thread.sleep(68);
                    image = ScreenCaptureActivity.this.imageReader.acquireLatestImage();
                    if (image == null) {
                        image = ScreenCaptureActivity.this.imageReader.acquireNextImage();
                    }
                    if (image == null) {
                        Thread.sleep(36);
                        image = ScreenCaptureActivity.this.imageReader.acquireLatestImage();
                        if (image == null) {
                            image = ScreenCaptureActivity.this.imageReader.acquireNextImage();
                        }
                    }
                }
                // A missing frame, or a second callback after a save, closes any image it holds
                // and leaves without writing.
                if (image == null || ScreenCaptureActivity.this.captureDone) {
                    if (image != null) {
                        image.close();
                    }
                    return;
                }
                ScreenCaptureActivity.this.captureDone = true;
                Image.Plane[] planes = image.getPlanes();
                // Only plane 0 is read. pixelStride is the byte count per pixel and getRowStride
                // the byte count per row, padding included.
                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                // Rows can be padded past imageWidth*pixelStride, so the bitmap is widened by the
                // padding in pixels. Example: width 1080, pixelStride 4 and rowStride 4352 give
                // (4352-4320)/4 = 8, a 1088-pixel-wide bitmap, which is then cropped back to 1080.
                bitmap = Bitmap.createBitmap(ScreenCaptureActivity.this.imageWidth + (((planes[0].getRowStride() - (ScreenCaptureActivity.this.imageWidth * pixelStride)) / pixelStride)), ScreenCaptureActivity.this.imageHeight, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                // The crop drops the padding columns, so the saved image is exactly imageWidth by
                // imageHeight.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, ScreenCaptureActivity.this.imageWidth, ScreenCaptureActivity.this.imageHeight);
                // The name is the local time as yyyyMMdd_HHmmss plus .png, inside screenshotDir.
                String imageName = ScreenCaptureActivity.screenshotDir + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime()) + ".png";
                fileOutputStream = new FileOutputStream(imageName);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                image.close();
                // Teardown comes after the file is closed, so no further frames arrive once the
                // image is stored.
                ScreenCaptureActivity.this.releaseVirtualDisplay();
                ScreenCaptureActivity.this.stopProjection();
                ScreenCaptureActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + imageName)));
                try {
                    // This callback runs on the looper thread, so the new Handler binds to that
                    // looper and the notification is built after onImageAvailable returns.
                    Handler handler = new Handler();
                    String finalImageName = imageName;
                    handler.post(() -> {
                        ScreenCaptureActivity.this.showCaptureNotification(finalImageName);
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                Toast.makeText(ScreenCaptureActivity.this.context, "Path: " + imageName, Toast.LENGTH_SHORT).show();
                ScreenCaptureActivity.this.finish();
            } catch (Exception ex) {
                e  = ex;
                Log.d(ScreenCaptureActivity.TAG, "Error" + e.toString());
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e3) {
                    }
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (image != null) {
                    image.close();
                }
                ScreenCaptureActivity.this.finish();
            }
        }
    }

    /**
     * Listens to sensor orientation changes and rebuilds the virtual display when the screen's
     * rotation differs from lastRotation.
     */
    final class RotationListener extends OrientationEventListener {
        RotationListener(Context context) {
            super(context);
        }

        @Override
        @TargetApi(19)
        public final void onOrientationChanged(int orientation) {
            // The sensor angle is ignored, and only a change in Display.getRotation, a
            // quarter-turn value, triggers a rebuild, so small tilts do nothing.
            int rotation = ScreenCaptureActivity.this.display.getRotation();
            if (rotation != ScreenCaptureActivity.this.lastRotation) {
                ScreenCaptureActivity.this.lastRotation = rotation;
                try {
                    if (ScreenCaptureActivity.this.virtualDisplay != null) {
                        ScreenCaptureActivity.this.virtualDisplay.release();
                    }
                    if (ScreenCaptureActivity.this.imageReader != null) {
                        ScreenCaptureActivity.this.imageReader.setOnImageAvailableListener(null, null);
                    }
                    // A fresh ImageReader and virtual display are made at the new width and
                    // height, and ImageSaver is attached to the new reader.
                    ScreenCaptureActivity.this.createVirtualDisplay();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Permission state is checked again instead of reading grantResults. If it is
                // granted, the consent dialog starts; otherwise the activity closes.
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    startScreenCapture();
                    return;
                } else {
                    finish();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Rotation tracking and the capture thread end with the activity.
        this.orientationListener.disable();
        if (this.handler != null) {
            // quitSafely lets messages already due, such as a queued notification, run before the
            // loop ends.
            this.handler.getLooper().quitSafely();
        }
    }

    /**
     * Builds and posts a big-picture notification for the saved file. Tapping it opens the file in
     * an image viewer through an ACTION_VIEW intent.
     */
    private void showCaptureNotification(String path) {
        NotificationManager mNotificationManager = (NotificationManager) this.context.getSystemService(NOTIFICATION_SERVICE);
        // On Android O and newer, the channel with id 67898 is created before use, and creating an
        // existing channel again does not fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "67898";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    "IOS_CONTROL_SCREENSHOT",
                    NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(false);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // The saved PNG is decoded again from the path, and if decoding gives null, a null icon
        // and picture are set.
        Bitmap img = BitmapFactory.decodeFile(path);
        Bitmap imgsmall;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "67898");
        mBuilder.setSmallIcon(android.R.drawable.ic_menu_save);
        mBuilder.setContentTitle(getString(R.string.capture_title));
        mBuilder.setContentText(getString(R.string.capture_content));

        // Older releases need the large icon scaled down to the notification's maximum size
        if (img != null && Build.VERSION.SDK_INT < 27) {
            Resources resources = mBuilder.mContext.getResources();
            int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
            int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
            if (img.getWidth() > maxWidth || img.getHeight() > maxHeight) {
                // Example: a 1080x2340 image with 200x200 limits gives scale min(0.185, 0.0855) =
                // 0.0855, so about 93x200. Math.max(1, ...) avoids dividing by a zero width or
                // height.
                double scale = Math.min((double) maxWidth / Math.max(1, img.getWidth()),
                        (double) maxHeight / Math.max(1, img.getHeight()));
                imgsmall = Bitmap.createScaledBitmap(img, (int) Math.ceil(img.getWidth() * scale),
                        (int) Math.ceil(img.getHeight() * scale), true);
            } else {
                imgsmall = img;
            }
        } else
            imgsmall = img;

        mBuilder.setLargeIcon(imgsmall);
        mBuilder.setContentIntent(pIntent);
        mBuilder.setColor(getResources().getColor(R.color.textlight30));
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationCompat.BigPictureStyle bigResultsStyle = new NotificationCompat.BigPictureStyle(mBuilder);
        // The expanded view shows the full-size bitmap as both the picture and the large icon.
        bigResultsStyle.bigLargeIcon(img);
        bigResultsStyle.bigPicture(img);
        bigResultsStyle.setBigContentTitle(getString(R.string.capture_title_big));
        Notification notificationVar = bigResultsStyle.build();

        if (mNotificationManager != null) {
            // The fixed id 67898 makes each new screenshot notification replace the previous one.
            mNotificationManager.notify(67898, notificationVar);
        }
    }
}
