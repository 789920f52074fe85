/*
 * Runs the edge gesture bar and the control panel overlay as a long-lived service. onCreate builds
 * the gesture bar (WaitingBarView), the panel (ControlCenterView), the screen capture helper and,
 * when enabled, the full-screen checker, all attached through one WindowManager, and it registers
 * receivers for settings broadcasts and for home and recents presses. Gestures on the bar arrive
 * as callbacks, pass through handleGestureAction, and either open the panel or hand an action code
 * to SystemActionController. The flags isPanelVisible, swipeViewActive and fullScreenWaitingShown
 * keep each overlay from being added or removed twice, and onShow and onHide take the bar off
 * screen and put it back.
 */
package com.selsalor.tools.controlcenterOS.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.compat.ControlCenterView;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.CursorUtils;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.HomeWatcher;
import com.google.android.gms.compat.ImageLoadCallback;
import com.google.android.gms.compat.MusicActions;
import com.google.android.gms.compat.OnControlPanelDismissListener;
import com.google.android.gms.compat.PlayerSettings;
import com.google.android.gms.compat.ScreenCaptureController;
import com.google.android.gms.compat.SettingsChangeListener;
import com.google.android.gms.compat.SystemActionController;
import com.google.android.gms.compat.SystemUiOverlayView;
import com.google.android.gms.compat.VisibilityListener;
import com.google.android.gms.compat.WaitingBarView;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.MainActivity;
import com.selsalor.tools.controlcenterOS.activity.NoneActivity;
import com.selsalor.tools.controlcenterOS.activity.RequestPermissionActivity;
import com.selsalor.tools.controlcenterOS.dpreference.PreferenceProvider;

import java.util.Random;

public class ControlCenterService extends Service implements View.OnClickListener, View.OnTouchListener, OnControlPanelDismissListener, SettingsChangeListener, VisibilityListener, ImageLoadCallback {
    /**
     * Package-private so HidePanelOnHomeListener can reach it. ActionReceiver replaces it on
     * shortcut and orientation changes, so callers read the field each time instead of keeping the
     * instance.
     */
    ControlCenterView controlPanel;
    /**
     * Set by the first scroll when the swipe action is not 1, so repeated scroll callbacks run
     * that action once; cleared by a fling or by a touch up or cancel.
     */
    private boolean gestureLocked = false;
    private Context appContext;
    private BroadcastReceiver actionReceiver = new ActionReceiver();
    /**
     * Cached BACKGROUND_TYPE setting; value 3 makes opening the panel also start screen capture
     * unless isLegacyDevice is true.
     */
    private int backgroundType = 0;
    private int clickGesture;
    private int doubleClickGesture;
    private SystemUiOverlayView fullScreenChecker;
    /**
     * True only while fullScreenChecker has been shown and not yet hidden.
     */
    private boolean fullScreenWaitingShown = false;
    private SystemActionController gestureHandler;
    private Handler handler;
    /**
     * Vibrate flag from the last gesture; showControlPanel reads it later, so it must be set
     * before the panel is shown.
     */
    private boolean hapticEnabled = true;
    private HomeWatcher homeWatcher;
    /**
     * Result of a DragHelper check made once in onCreate; when true, background type 3 opens the
     * panel like any other type, without capture and without the API 21 check.
     */
    private boolean isLegacyDevice;
    /**
     * Guards both adding and removing the panel, so its view is never added to or removed from the
     * window twice.
     */
    private boolean isPanelVisible = false;
    private int longClickGesture;
    private int orientation = 0;
    private ScreenCaptureController screenRecorder;
    /**
     * Limits capture to one start per panel opening; onControlPanelDismissed clears it.
     */
    private boolean screenRecordRequested = false;
    private PlayerSettings settingsHolder;
    /**
     * Counts panel openings during this instance's lifetime; maybeShowRatingPrompt compares it
     * with 16.
     */
    private int showCount = 0;
    /**
     * Mirrors whether swipeView is currently shown, so show and hide run only on a state change.
     */
    private boolean swipeViewActive = false;
    private WaitingBarView swipeView;
    private int swipeGesture;
    private Vibrator vibrator;
    private WindowManager windowManager;

    /**
     * Applies each received settings broadcast to the live views and cached values without
     * restarting the service; actions it does not list are ignored.
     */
    class ActionReceiver extends BroadcastReceiver {
        /**
         * The old panel is not taken out of the window here, so callers remove a visible panel
         * first; a fresh ControlCenterView has no listeners, so they are bound again.
         */
        private void recreateControlPanel() {
            ControlCenterService.this.controlPanel = new ControlCenterView(ControlCenterService.this.appContext);
            ControlCenterService.this.controlPanel.setWindowManager(ControlCenterService.this.windowManager);
            ControlCenterService.this.bindControlPanelListeners();
        }

        @Override
        @SuppressLint({"StaticFieldLeak"})
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case "ACTION_UPDATE_WIDTH": {
                            WaitingBarView waitingView = ControlCenterService.this.swipeView;
                            // Each size or position action rereads one setting, with the default
                            // shown, then relays out the bar.
                            waitingView.width = ControlSettings.getIntSetting(waitingView.settings, "WAITING_WIDTH", 40);
                            waitingView.updateLayout();
                            return;
                        }
                        case "ACTION_UPDATE_HEIGHT": {
                            WaitingBarView waitingView = ControlCenterService.this.swipeView;
                            waitingView.height = ControlSettings.getIntSetting(waitingView.settings, "WAITING_HEIGHT", 350);
                            waitingView.updateLayout();
                            return;
                        }
                        case "ACTION_UPDATE_POSITION": {
                            WaitingBarView waitingView = ControlCenterService.this.swipeView;
                            waitingView.position = ControlSettings.getIntSetting(waitingView.settings, "WAITING_POSITION", 0);
                            waitingView.updateLayout();
                            return;
                        }
                        case "ACTION_UPDATE_COLOR":
                        case "ACTION_UPDATE_INVISIBLE":
                            ControlCenterService.this.swipeView.applyStyle();
                            return;
                        case "ACTION_UPDATE_TYPE": {
                            // A type change rebuilds the bar in a fixed order: inflate the new
                            // layout, restyle it, lay it out, then give the panel the same type.
                            int waitingType = ControlSettings.getIntSetting(ControlCenterService.this.settingsHolder, "WAITING_TYPE", 0);
                            WaitingBarView waitingView = ControlCenterService.this.swipeView;
                            waitingView.waitingType = waitingType;
                            waitingView.inflateLayout();
                            waitingView.applyStyle();
                            waitingView.updateLayout();
                            ControlCenterService.this.controlPanel.setViewType(waitingType);
                            return;
                        }
                        case "ACTION_UPDATE_VIBRATION": {
                            WaitingBarView waitingView = ControlCenterService.this.swipeView;
                            waitingView.vibrationEnabled = ControlSettings.getIntSetting(waitingView.settings, "WAITING_VIBRATION", 0) == 1;
                            return;
                        }
                        case "GESTURE_ACTION_UPDATE":
                            ControlCenterService.this.loadGestureSettings();
                            return;
                        case "ACTION_UPDATE_BG_TYPE":
                            // The cached type is refreshed before the panel reloads, because
                            // handleGestureAction reads backgroundType when the next gesture
                            // arrives.
                            ControlCenterService.this.backgroundType = ControlSettings.getIntSetting(ControlCenterService.this.settingsHolder, "BACKGROUND_TYPE", 0);
                            ControlCenterService.this.controlPanel.loadSettings();
                            return;
                        case "ACTION_UPDATE_BG_BLUR":
                        case "ACTION_UPDATE_BACKGROUND_PATH":
                            ControlCenterService.this.controlPanel.loadSettings();
                            return;
                        case "ACTION_UPDATE_DATA_SHORTCUT_CHANGE":
                            if (!ControlCenterService.this.isPanelVisible) {
                                // Clearing the handler first means several quick changes rebuild
                                // the panel once; it also drops any queued vibration. A change
                                // that arrives while the panel is visible is ignored.
                                ControlCenterService.this.handler.removeCallbacksAndMessages(null);
                                ControlCenterService.this.handler.post(() -> recreateControlPanel());
                                return;
                            }
                            return;
                        case "ACTION_UPDATE_FULL_SCREEN_CHECK":
                            ControlCenterService.this.updateFullScreenCheck();
                            return;
                        case "ACTION_START_SCREEN_SHOT":
                            if (ControlCenterService.this.screenRecorder != null) {
                                ScreenCaptureController recorder = ControlCenterService.this.screenRecorder;
                                if (Build.VERSION.SDK_INT >= 21) {
                                    try {
                                        // A missing bundle or an extra of the wrong type throws
                                        // inside the try and leaves projectionIntent null; capture
                                        // is still started either way.
                                        recorder.projectionIntent = (Intent) extras.get("EXTRA_RESULT_INTENT");
                                        if (recorder.projectionIntent != null) {
                                            // -1 is the value of Activity.RESULT_OK, passed as the
                                            // result code for the stored permission result.
                                            recorder.mediaProjection = recorder.projectionManager.getMediaProjection(-1, recorder.projectionIntent);
                                        }
                                    } catch (Exception e) {
                                        recorder.projectionIntent = null;
                                    }
                                    recorder.startCapture();
                                }
                                return;
                            }
                            return;
                        case "request_screen_record_ok":
                            // Same projection handling as the screenshot case, but it only stores
                            // the projection and does not start capture.
                            if (ControlCenterService.this.screenRecorder != null) {
                                ScreenCaptureController recorder = ControlCenterService.this.screenRecorder;
                                if (Build.VERSION.SDK_INT >= 21) {
                                    try {
                                        recorder.projectionIntent = (Intent) extras.get("EXTRA_RESULT_INTENT");
                                        if (recorder.projectionIntent != null) {
                                            recorder.mediaProjection = recorder.projectionManager.getMediaProjection(-1, recorder.projectionIntent);
                                        }
                                    } catch (Exception e) {
                                        recorder.projectionIntent = null;
                                    }
                                }
                                return;
                            }
                            return;
                        case "ACTION_REQUEST_PERMISSION_CANCEL":
                            // After a cancelled permission request, the panel is shown and
                            // showControlCenter is called on it anyway.
                            ControlCenterService.this.showControlPanel();
                            ControlCenterService.this.controlPanel.showControlCenter();
                            return;
                        case "android.intent.action.CONFIGURATION_CHANGED":
                            // Only a real orientation change rebuilds the panel; other
                            // configuration changes are ignored. A visible panel is hidden first,
                            // since recreateControlPanel does not remove the old view.
                            if (ControlCenterService.this.orientation != ControlCenterService.this.getResources().getConfiguration().orientation) {
                                ControlCenterService.this.orientation = ControlCenterService.this.getResources().getConfiguration().orientation;
                                if (ControlCenterService.this.isPanelVisible) {
                                    ControlCenterService.this.hideControlPanel();
                                    recreateControlPanel();
                                    return;
                                }
                                recreateControlPanel();
                                return;
                            }
                            return;
                    }
                }
            }
        }
    }

    // Uses the Samsung haptic vibration API through reflection when the device supports it.
    final boolean trySemHapticVibrate() {
        // Returns true only when the support check and the vibrate call both succeed; a missing
        // class, field or method throws, is swallowed, and returns false, so VibrationRunnable
        // falls back to the standard vibrator.
        try {
            if ((Boolean) Class.forName("android.os.Vibrator").getDeclaredMethod("semIsHapticSupported").invoke(this.vibrator)) {
                Class<?> magnitudeTypes = Class.forName("android.os.Vibrator$SemMagnitudeTypes");
                Object touchType = magnitudeTypes.getField("TYPE_TOUCH").get(null);
                Vibrator.class.getDeclaredMethod("semVibrate", int.class, int.class, AudioAttributes.class, magnitudeTypes)
                        .invoke(this.vibrator, 50025, -1, null, touchType);
                return true;
            }
        } catch (Exception unused) {
        }
        return false;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public final void onWaitingScroll(boolean vibrate) {
        // Swipe action 1 opens the panel on every scroll callback, which is harmless because
        // showControlPanel ignores calls while the panel is visible; any other swipe action runs
        // once until gestureLocked is cleared.
        if (swipeGesture == 1) {
            handleGestureAction(vibrate, swipeGesture, 1);
        } else if (!gestureLocked) {
            gestureLocked = true;
            handleGestureAction(vibrate, swipeGesture, 1);
        }
    }

    @Override
    public final void onHide() {
        startSwipeListening();
    }

    @Override
    public final void onWaitingFling() {
        // Clearing the lock here lets the next swipe run its action again.
        gestureLocked = false;
    }

    @Override
    public final void onWaitingSingleTap(boolean vibrate) {
        handleGestureAction(vibrate, clickGesture, 2);
    }

    @Override
    public final void onWaitingDoubleTap(boolean vibrate) {
        handleGestureAction(vibrate, doubleClickGesture, 3);
    }

    @Override
    public final void onShow() {
        stopSwipeListening();
    }

    @Override
    public final void onStart() {
        // Clears any background bitmap currently shown on the panel.
        if (controlPanel.backgroundView != null) {
            controlPanel.backgroundView.setImageBitmap(null);
        }
    }

    @Override
    public final void onStop() {
        // Takes the immediate path, which removes the panel with removeViewImmediate instead of
        // removeFromWindow.
        onControlPanelDismissed(true);
    }

    @Override
    public final void onWaitingLongPress(boolean vibrate) {
        handleGestureAction(vibrate, longClickGesture, 4);
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap) {
        // Hands the captured bitmap to DragHelper with the panel's own context and background
        // view.
        DragHelper.applyCapturedBackground(controlPanel.context, controlPanel.backgroundView, bitmap);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        settingsHolder = DragHelper.getPrefs(this);
        backgroundType = ControlSettings.getIntSetting(settingsHolder, "BACKGROUND_TYPE", 0);
        // Created in onCreate, which runs on the main thread, so vibrations and panel rebuilds
        // posted to it run there.
        handler = new Handler();
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        // The capture helper gets this service as a callback, which is how onBitmapLoaded, onStart
        // and onStop are reached.
        screenRecorder = new ScreenCaptureController(appContext, this, windowManager);
        orientation = getResources().getConfiguration().orientation;
        swipeView = new WaitingBarView(appContext);
        isLegacyDevice = DragHelper.isSamsungSfEffectsEnabled();
        controlPanel = new ControlCenterView(appContext);
        swipeView.setWindowManager(windowManager);
        controlPanel.setWindowManager(windowManager);
        gestureHandler = new SystemActionController(appContext);
        // Gesture codes are loaded before the bar is shown, so the fields hold settings rather
        // than zero when the first gesture arrives.
        loadGestureSettings();
        bindControlPanelListeners();
        startSwipeListening();
        if (swipeView != null) {
            swipeView.setOnWaitingSwipeEventListener(this);
            swipeView.setOnTouchListener(this);
        }
        // The receiver only gets actions listed in this filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_WIDTH");
        filter.addAction("ACTION_UPDATE_HEIGHT");
        filter.addAction("ACTION_UPDATE_POSITION");
        filter.addAction("ACTION_UPDATE_COLOR");
        filter.addAction("ACTION_UPDATE_INVISIBLE");
        filter.addAction("ACTION_UPDATE_TYPE");
        filter.addAction("ACTION_UPDATE_VIBRATION");
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction("ACTION_UPDATE_DATA_SHORTCUT_CHANGE");
        filter.addAction("ACTION_START_SCREEN_SHOT");
        filter.addAction("ACTION_UPDATE_BG_BLUR");
        filter.addAction("ACTION_UPDATE_BG_TYPE");
        filter.addAction("ACTION_UPDATE_BACKGROUND_PATH");
        filter.addAction("GESTURE_ACTION_UPDATE");
        filter.addAction("ACTION_UPDATE_FULL_SCREEN_CHECK");
        filter.addAction("ACTION_REQUEST_PERMISSION_CANCEL");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered to it.
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(actionReceiver, filter);
        }
        homeWatcher = new HomeWatcher(this);
        // The watcher's listener and inner receiver are set here and then registered with the
        // watcher's own context and filter; onDestroy unregisters that receiver the same way.
        homeWatcher.listener = new HidePanelOnHomeListener(this);
        homeWatcher.receiver = homeWatcher.new InnerReceiver();
        if (homeWatcher.receiver != null) {
            homeWatcher.context.registerReceiver(homeWatcher.receiver, homeWatcher.filter);
        }
        // Shows the full-screen checker at startup only when FULL_SCREEN_CHECK is 1.
        updateFullScreenCheck();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DragHelper.sendBroadcastAction(MusicActions.ACTION_UNREGISTER_ALL_CUSTOM_VIEW, appContext);
        // The handler is cleared first; a later vibrateIfEnabled call would hit a null handler,
        // and its catch swallows that exception.
        handler = null;
        stopSwipeListening();
        hideControlPanel();
        hideFullScreenChecker();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is ignored here.
        try {
            appContext.unregisterReceiver(actionReceiver);
        } catch (IllegalArgumentException unused) {
        }
        if (screenRecorder != null) {
            screenRecorder.requestStop();
        }
        if (homeWatcher != null) {
            if (homeWatcher.receiver != null) {
                homeWatcher.context.unregisterReceiver(homeWatcher.receiver);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Without overlay permission on API 23 and above, the command takes the default return
            // and no foreground notification is posted.
            if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this)) {
                // This action comes from the stop button of the notification built in
                // showForegroundNotification.
                if ("ACTION_DEACTIVE_SERVICE".equals(intent.getAction())) {
                    stopSelf();
                }
                if (ControlSettings.getIntSetting(settingsHolder, "EDGE_ENABLE_FORCE_GROUND", 1) == 1) {
                    showForegroundNotification();
                }
                // START_STICKY: the system restarts the service after it is killed.
                return START_STICKY;
            }
            return super.onStartCommand(intent, flags, startId);
        } catch (Exception unused) {
            // Any exception above, such as a null intent on a sticky restart, still ends with the
            // notification check and START_STICKY.
            if (ControlSettings.getIntSetting(settingsHolder, "EDGE_ENABLE_FORCE_GROUND", 1) == 1) {
                showForegroundNotification();
            }
            return START_STICKY;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A drag that ends without a fling also ends the gesture, so the next swipe runs again.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            gestureLocked = false;
        }
        // While the panel is visible, touches on the gesture bar are passed to it, so the panel
        // receives the rest of the same touch stream; returning false leaves the event unconsumed
        // for the bar's own handling.
        if ((view instanceof WaitingBarView) && isPanelVisible) {
            controlPanel.onTouchEvent(motionEvent);
        }
        return false;
    }

    /**
     * Opens RequestPermissionActivity with the given action; a missing activity is only logged.
     */
    private void launchPermissionRequest(String action) {
        try {
            Intent intent = new Intent(appContext, RequestPermissionActivity.class);
            // A service needs NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(action);
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * action is the configured action: 0 does nothing, 1 opens the panel, and any other value
     * goes to gestureHandler. source is the gesture: 1 swipe, 2 click, 3 double click, 4 long
     * click.
     */
    private void handleGestureAction(boolean vibrate, int action, int source) {
        // Action 0 returns with no vibration and no change to hapticEnabled.
        if (action != 0) {
            // Stored even for action 1 because showControlPanel reads it later; for other actions
            // it goes straight to vibrateIfEnabled.
            hapticEnabled = vibrate;
            if (action == 1) {
                // When canWriteSettings returns false, the panel is not shown and a permission request starts
                // instead.
                if (DragHelper.canWriteSettings(appContext)) {
                    // A swipe only adds the panel; click-type gestures also call showControlCenter
                    // on it.
                    if (source == 1) {
                        // Example: backgroundType 3 on a device where isLegacyDevice is false
                        // shows the panel and starts capture once on API 21 and above, and does
                        // nothing below API 21; any other type, or any legacy device, just shows
                        // the panel.
                        if (backgroundType != 3 || isLegacyDevice) {
                            showControlPanel();
                        } else if (Build.VERSION.SDK_INT >= 21) {
                            showControlPanel();
                            if (!screenRecordRequested) {
                                screenRecorder.startCapture();
                                screenRecordRequested = true;
                            }
                        }
                    } else if (backgroundType != 3 || isLegacyDevice) {
                        showControlPanel();
                        controlPanel.showControlCenter();
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        showControlPanel();
                        controlPanel.showControlCenter();
                        if (!screenRecordRequested) {
                            screenRecorder.startCapture();
                            screenRecordRequested = true;
                        }
                    }
                } else {
                    // Without the write-settings check passing, action 1 opens the permission
                    // screen and never shows the panel.
                    launchPermissionRequest(MusicActions.INTENT_EXTRA_SETTINGS_PERMISSION);
                }
            } else {
                vibrateIfEnabled(hapticEnabled);
                gestureHandler.performAction(action);
            }
        }
    }

    /**
     * No vibration is queued when the flag is false; all errors while posting are swallowed.
     */
    private void vibrateIfEnabled(boolean enabled) {
        if (enabled) {
            try {
                // Removing every pending callback keeps only the newest vibration, but it also
                // drops a panel rebuild still queued by ActionReceiver.
                handler.removeCallbacksAndMessages(null);
                handler.post(new VibrationRunnable());
            } catch (Exception unused) {
            }
        }
    }

    private void showForegroundNotification() {
        // Tapping the notification opens MainActivity, and its stop button sends
        // ACTION_DEACTIVE_SERVICE back to onStartCommand.
        PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        Intent intent = new Intent(this, ControlCenterService.class);
        intent.setAction("ACTION_DEACTIVE_SERVICE");
        PendingIntent service = PendingIntent.getService(this, 0, intent, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String string = getString(R.string.app_name);
            // The channel and notification both use id 6. Creating an existing channel again
            // does not duplicate it.
            NotificationChannel notificationChannel = new NotificationChannel("6", "CONTROL_CENTER", NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setShowBadge(false);
            notificationChannel.setDescription(string);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "6");
        builder.setSmallIcon(R.drawable.ic_notification_mini);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.service_foreground_content));
        builder.setContentIntent(activity);
        builder.setColor(getResources().getColor(R.color.textlight30));
        builder.setPriority(NotificationCompat.PRIORITY_MIN);
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_notification_mini, getString(R.string.service_stop), service));
        // Each start command that passes the setting check posts the notification again under the
        // same id, so there is only ever one.
        startForeground(6, builder.build());
    }

    private void startSwipeListening() {
        // A second call while the bar is shown does nothing; stopSwipeListening clears the flag.
        if (!swipeViewActive && swipeView != null) {
            swipeView.show();
            swipeViewActive = true;
        }
    }

    private void hideFullScreenChecker() {
        // hide() is only called on a shown checker. The reference is then dropped, so
        // updateFullScreenCheck builds a new one.
        if (fullScreenWaitingShown) {
            fullScreenChecker.hide();
            fullScreenWaitingShown = false;
        }
        if (fullScreenChecker != null) {
            fullScreenChecker = null;
        }
    }

    private void stopSwipeListening() {
        // Mirrors startSwipeListening so show and hide calls stay paired.
        if (swipeViewActive && swipeView != null) {
            swipeView.hide();
            swipeViewActive = false;
        }
    }

    private void maybeShowRatingPrompt() {
        // Runs after each dismissal. Example: with showCount at 15 nothing happens; from 16 on,
        // about one call in three (nextInt(3) returns 1) goes on to check the stored flag.
        if (showCount >= 16) {
            if (new Random().nextInt(3) == 1) {
                boolean ratingDone = false;
                if (settingsHolder != null) {
                    Context context = settingsHolder.context;
                    Uri uri = PreferenceProvider.buildUri(settingsHolder.prefsName, "RATING_REQUEST", 1);
                    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                    // A null cursor or an empty result counts as 0, so the prompt still opens.
                    int value = cursor != null && cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("value")) : 0;
                    CursorUtils.close(cursor);
                    ratingDone = value == 1;
                }
                // NoneActivity starts only when RATING_REQUEST does not read 1 or when
                // settingsHolder is null.
                if (!ratingDone) {
                    try {
                        Intent intent = new Intent(appContext, NoneActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        appContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public final void loadGestureSettings() {
        // Defaults: a swipe opens the panel (1) and the other gestures do nothing (0).
        // ActionReceiver calls this again on GESTURE_ACTION_UPDATE.
        swipeGesture = ControlSettings.getIntSetting(settingsHolder, "GESTURE_SWIPE", 1);
        clickGesture = ControlSettings.getIntSetting(settingsHolder, "GESTURE_CLICK", 0);
        doubleClickGesture = ControlSettings.getIntSetting(settingsHolder, "GESTURE_DOUBLE_CLICK", 0);
        longClickGesture = ControlSettings.getIntSetting(settingsHolder, "GESTURE_LONG_CLICK", 0);
    }

    public final void bindControlPanelListeners() {
        // Needed again after each panel rebuild, since a new ControlCenterView starts with no
        // listeners.
        if (controlPanel != null) {
            controlPanel.setOnControlPanelDismissListener(this);
            controlPanel.setOnClickListener(this);
        }
    }

    public final void updateFullScreenCheck() {
        // The checker is created on first use and reused; turning the setting off hides it and
        // drops it, so the next enable builds a new one.
        if ((ControlSettings.getIntSetting(settingsHolder, "FULL_SCREEN_CHECK", 0) == 1)) {
            if (fullScreenChecker == null) {
                fullScreenChecker = new SystemUiOverlayView(appContext);
                fullScreenChecker.setWindowManager(windowManager);
                fullScreenChecker.setOnWaitingViewHideListener(this);
            }
            if (!fullScreenWaitingShown) {
                fullScreenChecker.show();
                fullScreenWaitingShown = true;
                return;
            }
            return;
        }
        hideFullScreenChecker();
    }

    public final void showControlPanel() {
        // The flag blocks adding the same view twice. showCount and isPanelVisible change even
        // when controlPanel.windowManager is null.
        if (!isPanelVisible && controlPanel != null) {
            showCount++;
            // addView is reached at most once per opening because the visibility flag is set right
            // after it.
            if (controlPanel.windowManager != null) {
                controlPanel.windowManager.addView(controlPanel, controlPanel.windowParams);
            }
            isPanelVisible = true;
            // Uses the flag from the last gesture, so paths that do not come from a gesture, such
            // as ACTION_REQUEST_PERMISSION_CANCEL, reuse whatever value that gesture left.
            vibrateIfEnabled(hapticEnabled);
        }
    }

    public final void hideControlPanel() {
        // Removal goes through the panel's own removeFromWindow, unlike the immediate path in
        // onControlPanelDismissed.
        if (isPanelVisible && controlPanel != null) {
            controlPanel.removeFromWindow();
            isPanelVisible = false;
        }
    }

    @Override
    public final void onControlPanelDismissed(boolean immediate) {
        // Immediate dismissal calls removeViewImmediate directly; otherwise hideControlPanel uses
        // removeFromWindow.
        if (immediate) {
            if (isPanelVisible && controlPanel != null) {
                if (controlPanel.windowManager != null) {
                    controlPanel.windowManager.removeViewImmediate(controlPanel);
                }
                isPanelVisible = false;
            }
        } else {
            hideControlPanel();
        }
        // Both flags are reset so the next opening can start capture again.
        screenRecordRequested = false;
        screenRecorder.capturing = false;
        // The prompt check is posted rather than called, so it runs only after this dismissal has
        // returned.
        new Handler().post(() -> maybeShowRatingPrompt());
    }

    final class VibrationRunnable implements Runnable {
        @Override
        public final void run() {
            Vibrator vibrator = ControlCenterService.this.vibrator;
            // The standard vibrator is used only when the reflective path returns false.
            if (!trySemHapticVibrate()) {
                if (Build.VERSION.SDK_INT >= 26) {
                    // API 26 and above take an effect object; older versions take the 20 ms
                    // duration directly.
                    vibrator.vibrate(VibrationEffect.createOneShot(20L, VibrationEffect.DEFAULT_AMPLITUDE));
                    return;
                }
                vibrator.vibrate(20L);
            }
        }
    }
}
