/*
 * Robolectric tests for the overlay side of the app. Each test starts ControlCenterService and
 * watches the windows it adds and removes through the shadow window manager: the edge handle
 * (WaitingBarView), the panel (ControlCenterView) and the full-screen checker
 * (SystemUiOverlayView). Gestures are synthesized touch events, with the paused main looper
 * advanced between them so that timing and velocity look like real frames. Settings are written
 * into the shared preferences first and then announced by broadcast, which is the order the
 * running service needs before it rereads them.
 */
package com.selsalor.tools.controlcenterOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.accessibilityservice.AccessibilityService;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.google.android.gms.compat.ControlCenterView;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.MusicActions;
import com.google.android.gms.compat.PlayerSettings;
import com.google.android.gms.compat.SystemUiOverlayView;
import com.google.android.gms.compat.WaitingBarView;
import com.selsalor.tools.controlcenterOS.activity.RequestPermissionActivity;
import com.selsalor.tools.controlcenterOS.activity.UnlockActivity;
import com.selsalor.tools.controlcenterOS.listener.StartUpBootReceiver;
import com.selsalor.tools.controlcenterOS.service.AccessibilityActionService;
import com.selsalor.tools.controlcenterOS.service.ControlCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** Issue 5, overlay jobs: the service, its edge handle, the panel, gestures, live settings. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    /**
     * Set afresh before every test, because Robolectric gives each test a new application.
     */
    private Application app;
    /**
     * The settings store the tests write into before broadcasting, so the running service reads
     * the values they set.
     */
    private PlayerSettings prefs;

    /**
     * Grants the overlay permission by default so that the service adds its windows. A test that
     * needs a refusal overrides this before it starts the service.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        prefs = DragHelper.getPrefs(app);
    }

    /**
     * Runs onCreate and one onStartCommand with start id 1, then drains the main looper so that
     * window additions and other posted work finish before the caller asserts.
     */
    private ServiceController<ControlCenterService> startService() {
        ServiceController<ControlCenterService> controller = Robolectric.buildService(ControlCenterService.class).create().startCommand(0, 1);
        shadowMainLooper().idle();
        return controller;
    }

    /**
     * The views currently attached through the window manager. A window that is removed drops out
     * of this list, which is how the tests detect that the panel has closed.
     */
    private List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T window(Class<T> type) {
        // Returns the first attached window of the given class, or null when there is none; the
        // tests read null as "not shown".
        for (View view : windows()) if (type.isInstance(view)) return (T) view;
        return null;
    }

    /**
     * Every event of a gesture must carry the same down time so that the views treat the events as
     * one gesture. The event time is read from the clock, so idling the looper between events
     * spaces them apart.
     */
    private static MotionEvent event(long down, int action, float x, float y) {
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A finger goes down on the handle and drags 400 px away from its edge. */
    private void drag(View handle) {
        // With y = 1900 and step = -100, the moves go to 1800, 1700, 1600 and 1500, ending 400 px
        // up.
        drag(handle, 1900, -100);
    }

    /** A finger goes down at y and moves 4 steps of step px, one step per frame. */
    private void drag(View view, int y, int step) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 100, y));
        for (int i = 0; i < 4; i++) {
            // idleFor advances the uptime clock, so each move is stamped 16 ms after the previous
            // one. Four 100 px moves over 64 ms give a fast, fling-like velocity.
            shadowMainLooper().idleFor(Duration.ofMillis(16));
            // y is updated before it is used, so the last move and the following ACTION_UP share
            // the final position.
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 100, y += step));
        }
        // Lifting at the last move's position adds no extra distance to the gesture.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 100, y));
        shadowMainLooper().idle();
    }

    /**
     * Down and up at one point with no move in between, so this reads as a tap and not a drag.
     */
    private void tap(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 50, 50));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 50, 50));
        // Waiting a full second lets any delayed work posted by the tap run before the caller
        // checks its effect.
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
    }

    /** Runs the view animation of the panel's main layout to its end, as drawing frames would. */
    private void finishSlide(ControlCenterView panel) {
        // Robolectric draws no frames, so a close animation would never reach its end on its own.
        // The first getTransformation call starts the animation at now, and the second call, 5 s
        // later, is past any normal duration, so its end is reached. The idle then runs whatever
        // the end posts, such as removing the window.
        Animation animation = panel.findViewById(R.id.main_layout_control).getAnimation();
        if (animation != null) {
            long now = SystemClock.uptimeMillis();
            animation.getTransformation(now, new Transformation());
            animation.getTransformation(now + 5000, new Transformation());
        }
        shadowMainLooper().idle();
    }

    @Test
    public void serviceShowsNotificationAndHandleAndStopsFromItsStopAction() {
        ServiceController<ControlCenterService> controller = startService();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The text of the foreground notification must be the service's own content string.
        assertEquals(app.getString(R.string.service_foreground_content), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(window(WaitingBarView.class));

        // The first notification action's PendingIntent is replayed as start command 2, just as
        // the system would deliver it.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        controller.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // stopSelf alone only flags the shadow service; destroy runs onDestroy, which is where the
        // handle window is expected to be removed.
        controller.destroy();
        assertNull(window(WaitingBarView.class));
    }

    @Test
    public void noOverlayPermissionMeansNoForegroundNotification() {
        // Overrides the grant made in setUp. Without overlay permission the service must not go to
        // the foreground.
        ShadowSettings.setCanDrawOverlays(false);
        ServiceController<ControlCenterService> controller = startService();
        assertNull(shadowOf(controller.get()).getLastForegroundNotification());
    }

    @Test
    public void bootReceiverIsRegisteredAndStartsTheService() {
        // Restricting the broadcast to this package means the query finds only this app's manifest
        // receivers, which proves the receiver is declared.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        assertFalse(app.getPackageManager().queryBroadcastReceivers(boot, 0).isEmpty());
        new StartUpBootReceiver().onReceive(app, boot);
        assertEquals(ControlCenterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void dragFromHandleOpensPanelThatClosesOnTapOutsideBackHomeRecentsAndFling() {
        // The drag is built by hand so that the panel can be checked in the middle of the gesture.
        startService();
        WaitingBarView handle = window(WaitingBarView.class);
        long down = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 100, 1900));
        shadowMainLooper().idleFor(Duration.ofMillis(16));
        handle.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 100, 1700));
        // After the first 200 px move (1900 to 1700), the panel window already exists while the
        // finger is still down.
        ControlCenterView panel = window(ControlCenterView.class);
        View main = panel.findViewById(R.id.main_layout_control);
        shadowMainLooper().idleFor(Duration.ofMillis(16));
        handle.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 100, 1600));
        // The translation is read after the move to 1600, and the next move to 1500 must lower it
        // by exactly the 100 px the finger moved, to within half a pixel.
        float before = main.getTranslationY();
        shadowMainLooper().idleFor(Duration.ofMillis(16));
        handle.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 100, 1500));
        assertEquals(before - 100, main.getTranslationY(), 0.5f); // the panel follows the finger
        handle.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 100, 1500));
        shadowMainLooper().idle();
        // A release after a 400 px pull leaves the panel open.
        assertNotNull(window(ControlCenterView.class));

        // Tapping the background outside the panel content is the first way to close it.
        tap(panel.backgroundView);
        finishSlide(panel);
        assertNull(window(ControlCenterView.class));

        drag(handle);
        assertNotNull(window(ControlCenterView.class));
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        finishSlide(panel);
        assertNull(window(ControlCenterView.class));

        drag(handle);
        // The system announces the home key with this broadcast and its reason extra; the panel
        // must close on it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowMainLooper().idle();
        finishSlide(panel);
        assertNull(window(ControlCenterView.class));

        drag(handle);
        // The same broadcast with the recents reason must also close the panel.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowMainLooper().idle();
        finishSlide(panel);
        assertNull(window(ControlCenterView.class));

        drag(handle);
        // This drag starts on the panel itself at y 1000 and moves 100 px down per 16 ms frame to
        // 1400.
        drag(panel, 1000, 100); // a fling down, toward the panel's edge
        finishSlide(panel);
        assertNull(window(ControlCenterView.class));
    }

    @Test
    public void dragWithoutWriteSettingsAsksForItInsteadOfOpening() {
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // An errored WRITE_SETTINGS app-op makes the app unable to write system settings, so a
        // drag must ask for that permission instead of opening the panel.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        startService();
        drag(window(WaitingBarView.class));
        assertNull(window(ControlCenterView.class));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MusicActions.INTENT_EXTRA_SETTINGS_PERMISSION, next.getAction());
    }

    @Test
    public void handleTapRunsItsGestureThroughTheAccessibilityServiceOrAsksToEnableIt() {
        ControlSettings.setIntSetting(prefs, "GESTURE_CLICK", 3); // Back
        startService();
        WaitingBarView handle = window(WaitingBarView.class);
        tap(handle);
        // No accessibility service is enabled yet, so the tap must open the permission request for
        // accessibility.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MusicActions.INTENT_EXTRA_ACESSIBILITY_PERMISSION, next.getAction());

        // A service is enabled by listing its flattened component name in this secure setting.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, AccessibilityActionService.class).flattenToString());
        tap(handle);
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(AccessibilityActionService.class.getName(), command.getComponent().getClassName());
        // The tap only sends a start command; the service is built with that exact intent so that
        // its handling of the command can be checked.
        AccessibilityActionService service = Robolectric.buildService(AccessibilityActionService.class, command).create().startCommand(0, 1).get();
        assertEquals(AccessibilityService.GLOBAL_ACTION_BACK, (int) shadowOf(service).getGlobalActionsPerformed().get(0));
    }

    @Test
    public void slowSwipesOnTheHandleRunTheirGestureEachTime() {
        // The loop runs twice to prove that a second slow swipe still fires its action after the
        // first one.
        ControlSettings.setIntSetting(prefs, "GESTURE_SWIPE", 3); // Back
        startService();
        WaitingBarView handle = window(WaitingBarView.class);
        for (int swipe = 0; swipe < 2; swipe++) {
            long down = SystemClock.uptimeMillis();
            handle.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 100, 1900));
            shadowMainLooper().idleFor(Duration.ofMillis(16));
            // A short 50 px move, followed by a 500 ms rest and a move to the same point, gives
            // near-zero velocity at release.
            handle.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 100, 1850));
            shadowMainLooper().idleFor(Duration.ofMillis(500)); // the finger rests before it lifts: no fling
            handle.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, 100, 1850));
            handle.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, 100, 1850));
            shadowMainLooper().idle();
            // With the accessibility service not enabled, each swipe shows up as a new
            // accessibility permission request. The message names the swipe that failed.
            assertEquals("swipe " + swipe, MusicActions.INTENT_EXTRA_ACESSIBILITY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void lastAppActionReturnsToThePreviousApp() {
        // Registers a launchable activity for each package so that returning to one can resolve to
        // a real component.
        for (String pkg : new String[] {"com.one", "com.two"}) {
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, pkg + ".Main"));
        }
        AccessibilityActionService service = Robolectric.buildService(AccessibilityActionService.class).create().get();
        // The events arrive in order one, then two, so com.two is the current app and com.one the
        // previous one.
        for (String pkg : new String[] {"com.one", "com.two"}) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            event.setPackageName(pkg);
            event.setClassName(pkg + ".Main");
            service.onAccessibilityEvent(event);
        }
        // Sends the action extra straight to onStartCommand, skipping the handle. The result must
        // be a start of the previous app's activity.
        service.onStartCommand(new Intent().putExtra("EXTRA_ACTION", 7), 0, 1);
        assertEquals(new ComponentName("com.one", "com.one.Main"), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void settingsBroadcastsReachTheRunningOverlay() {
        startService();
        // Each setting is stored before its broadcast, because the service rereads the setting
        // when the broadcast arrives.
        ControlSettings.setIntSetting(prefs, "WAITING_TYPE", 2);
        app.sendBroadcast(new Intent("ACTION_UPDATE_TYPE"));
        ControlSettings.setIntSetting(prefs, "WAITING_WIDTH", 60);
        app.sendBroadcast(new Intent("ACTION_UPDATE_WIDTH"));
        shadowMainLooper().idle();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window(WaitingBarView.class).getLayoutParams();
        // With WAITING_TYPE 2 the handle window sits at the END edge, and it takes the new width
        // in pixels.
        assertEquals(Gravity.END, params.gravity);
        assertEquals(60, params.width);

        ControlSettings.setIntSetting(prefs, "BACKGROUND_TYPE", 2);
        app.sendBroadcast(new Intent("ACTION_UPDATE_BG_TYPE"));
        // GESTURE_SWIPE 0 must stop a drag from opening the panel, and 1 must restore it. Each
        // value takes effect only after the update broadcast.
        ControlSettings.setIntSetting(prefs, "GESTURE_SWIPE", 0);
        app.sendBroadcast(new Intent("GESTURE_ACTION_UPDATE"));
        shadowMainLooper().idle();
        drag(window(WaitingBarView.class));
        assertNull(window(ControlCenterView.class));
        ControlSettings.setIntSetting(prefs, "GESTURE_SWIPE", 1);
        app.sendBroadcast(new Intent("GESTURE_ACTION_UPDATE"));
        shadowMainLooper().idle();
        drag(window(WaitingBarView.class));
        ControlCenterView panel = window(ControlCenterView.class);
        // BACKGROUND_TYPE 2 must give the panel background the dim drawable.
        assertEquals(R.drawable.dim_background, shadowOf(panel.backgroundView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fullScreenCheckHidesTheHandleWhileAnAppIsFullScreen() {
        startService();
        // Turning the check on adds a SystemUiOverlayView window whose system UI visibility
        // changes reveal full-screen apps.
        ControlSettings.setIntSetting(prefs, "FULL_SCREEN_CHECK", 1);
        app.sendBroadcast(new Intent("ACTION_UPDATE_FULL_SCREEN_CHECK"));
        shadowMainLooper().idle();
        SystemUiOverlayView checker = window(SystemUiOverlayView.class);
        // These are the flags a full-screen app sets. The handle is removed at once, with no
        // looper idle needed.
        checker.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertNull(window(WaitingBarView.class));
        checker.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        assertNotNull(window(WaitingBarView.class));
    }

    @Test
    public void unlockActivityStartsItsActionOnceTheKeyguardIsGone() {
        // The action is an explicit activity intent with NEW_TASK set, so it can be started from
        // outside an activity task.
        Intent action = new Intent(Intent.ACTION_VIEW).setClassName(app, RequestPermissionActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent start = new Intent(app, UnlockActivity.class).putExtra("action", action);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        ActivityController<UnlockActivity> locked = Robolectric.buildActivity(UnlockActivity.class, start).create();
        // Three seconds of idling shows that nothing is started while the keyguard stays locked,
        // even after delayed work.
        shadowMainLooper().idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        // The broadcast the system sends once the user dismisses the keyguard; only then is the
        // action started and the activity finished.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowMainLooper().idle();
        assertEquals(action.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(locked.get().isFinishing());

        // With the keyguard already unlocked, the activity starts the action and finishes on its
        // own, without waiting for a broadcast.
        ActivityController<UnlockActivity> unlocked = Robolectric.buildActivity(UnlockActivity.class, start).create();
        shadowMainLooper().idleFor(Duration.ofSeconds(3));
        assertEquals(action.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(unlocked.get().isFinishing());
    }
}
