package com.selsalor.tools.controlcenterOS.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.selsalor.tools.controlcenterOS.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Records the screen through MediaProjection into <folder>/<prefix>_<date>.mp4, with the settings
 * of RecorderSettingsFragment. RecordScreenActionView starts and stops it; when a recording ends it
 * broadcasts ACTION_STOP_RECORD and stops itself.
 */
public class RecorderService extends Service {
    private static final String ACTION_START = "acme.services.action.startrecording";
    private static final String ACTION_STOP = "acme.services.action.stoprecording";
    private static final String CHANNEL_ID = "recorder";
    private static final int NOTIFICATION_ID = 5003;

    private MediaRecorder recorder;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private String outputPath;

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            stopRecording();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START.equals(action)) {
            // Every tile registers its own receiver, so a start can arrive twice: only the first counts.
            if (recorder == null) {
                startRecording(intent.getIntExtra("recorder_intent_result", 0),
                        (Intent) intent.getParcelableExtra("recorder_intent_data"));
            }
        } else if (ACTION_STOP.equals(action)) {
            stopRecording();
        }
        return START_NOT_STICKY;
    }

    private void startRecording(int resultCode, Intent data) {
        Intent stop = new Intent(this, RecorderService.class).setAction(ACTION_STOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.recorder_notification_channel),
                            NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.action_record_red)
                .setContentTitle(getString(R.string.recorder_notification_title))
                .setOngoing(true)
                .addAction(0, getString(R.string.recorder_notification_stop),
                        PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_IMMUTABLE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification.build());
        }

        try {
            projection = ((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, data);
            // The callback must be registered before the display is created (API 34).
            projection.registerCallback(projectionCallback, null);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
            // The resolution is the short side in pixels; the long side keeps the screen's aspect
            // ratio. Encoders want even sizes.
            int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
            int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
            int resolution = Integer.parseInt(prefs.getString(getString(R.string.res_key), String.valueOf(metrics.widthPixels)));
            int videoShort = resolution & ~1;
            int videoLong = (int) ((long) resolution * longSide / shortSide) & ~1;
            String orientation = prefs.getString(getString(R.string.orientation_key), "auto");
            boolean landscape = "landscape".equals(orientation)
                    || ("auto".equals(orientation) && metrics.widthPixels > metrics.heightPixels);
            int width = landscape ? videoLong : videoShort;
            int height = landscape ? videoShort : videoLong;

            File folder = new File(prefs.getString(getString(R.string.savelocation_key), new File(
                    Environment.getExternalStorageDirectory() + File.separator + "/iOS Control Center/screen recorder/").getPath()));
            folder.mkdirs();
            outputPath = new File(folder, prefs.getString(getString(R.string.fileprefix_key), "recording") + "_"
                    + new SimpleDateFormat(prefs.getString(getString(R.string.filename_key), "yyyyMMdd_hhmmss")).format(new Date())
                    + ".mp4").getPath();
            boolean audio = "1".equals(prefs.getString(getString(R.string.audiorec_key), "0"))
                    && ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;

            recorder = new MediaRecorder();
            if (audio) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(outputPath);
            recorder.setVideoSize(width, height);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.setVideoEncodingBitRate(Integer.parseInt(prefs.getString(getString(R.string.bitrate_key), "7130317")));
            recorder.setVideoFrameRate(Integer.parseInt(prefs.getString(getString(R.string.fps_key), "30")));
            recorder.prepare();
            virtualDisplay = projection.createVirtualDisplay("RecorderService", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
        } catch (Exception e) {
            // No projection (consent refused or expired) or a recorder that cannot start.
            Log.e("RecorderService", "Recording failed", e);
            stopRecording();
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // Thrown when nothing was recorded yet.
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (projection != null) {
            projection.unregisterCallback(projectionCallback);
            projection.stop();
            projection = null;
        }
        if (outputPath != null) {
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(outputPath))));
            outputPath = null;
        }
        sendBroadcast(new Intent("ACTION_STOP_RECORD").setPackage(getPackageName()));
        stopForeground(true);
        stopSelf();
    }
}
