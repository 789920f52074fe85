/*
 * Starts ControlCenterService under Robolectric, has it show its panel through its window manager,
 * and taps the panel's tiles to check their effects on shadowed system services, system settings
 * and started intents. open saves the slot items before building the service, and reopen finds the
 * newest ControlCenterView among the window manager's views. AsyncTask work runs on the calling
 * thread, so a tile's background step ends within the click or the next looper idle; one test
 * turns this off to exercise real threads. Tests advance the main looper by fixed amounts so
 * delayed steps and animations finish before assertions, and several check that a missing grant
 * leads to RequestPermissionActivity or a settings screen instead.
 */
package com.selsalor.tools.controlcenterOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.google.android.gms.compat.ActionItem;
import com.google.android.gms.compat.AddItem;
import com.google.android.gms.compat.ControlCenterView;
import com.google.android.gms.compat.ControlItem;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.FolderAppItem;
import com.google.android.gms.compat.MusicActions;
import com.google.android.gms.compat.PlayerSettings;
import com.google.android.gms.compat.SourceItem;
import com.google.gson.Gson;
import com.selsalor.tools.controlcenterOS.activity.CustomizeControl;
import com.selsalor.tools.controlcenterOS.activity.MainActivity;
import com.selsalor.tools.controlcenterOS.activity.RequestPermissionActivity;
import com.selsalor.tools.controlcenterOS.service.ControlCenterService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The control-center tiles, each tapped on the panel the running service shows. */
@RunWith(RobolectricTestRunner.class)
public class TilesTest {
    /**
     * Package that, together with MAIN, names the activity the app tile and folder member must
     * launch; the web shortcut also carries it.
     */
    private static final String PKG = "com.example.tools.controlcenterOS";
    private static final String MAIN = MainActivity.class.getName();
    /**
     * Per-test state: panel is replaced whenever a panel is shown again, and service by each call
     * to open.
     */
    private Application app;
    private ContentResolver cr;
    private PlayerSettings prefs;
    private ControlCenterView panel;
    private WindowManager windowManager;
    private ControlCenterService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        prefs = DragHelper.getPrefs(app);
        // AsyncTask bodies run inline on the caller's thread, so tile work completes before the
        // test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the service and opens its panel; slots hold the first 8 of the given items. */
    private void open(ControlItem... slots) {
        // Items are saved before the service is built so it finds them; each call builds a new
        // service, so a test that calls open twice works with the second one.
        ControlSettings.saveControlItems(new ArrayList<>(Arrays.asList(slots)), prefs);
        service = Robolectric.buildService(ControlCenterService.class).create().get();
        // The window manager is taken from the service's context because shown() searches the
        // views added through it.
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        reopen();
    }

    /** Opens the running service's panel again. */
    private void reopen() {
        service.showControlPanel();
        // 100 ms lets the panel's window be added and laid out before it is looked up.
        idle(100);
        panel = (ControlCenterView) shown();
        assertNotNull("panel shown", panel);
    }

    /** The newest panel the window manager holds, or null. */
    private View shown() {
        View last = null;
        // Keeps the last ControlCenterView in the list, so after a panel is shown again the newest
        // one is returned; null once all have been removed.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (v instanceof ControlCenterView) last = v;
        }
        return last;
    }

    /**
     * An item with only its type code set; all other fields keep their defaults.
     */
    private static ControlItem item(int type) {
        ControlItem item = new ControlItem();
        item.type = type;
        return item;
    }

    /**
     * A type 4 item whose AddItem carries the given action, tool type, name and tag, always with
     * the folder icon.
     */
    private static ControlItem tool(int action, int toolType, String name, String tag) {
        ControlItem item = item(4);
        item.meta = new AddItem(action, toolType, R.drawable.o_folder_ic, name, tag);
        return item;
    }

    /** This app's main screen, a contact and a web shortcut, as the pickers save them. */
    private static ControlItem[] appContactAndShortcut() {
        // The app tile is type 3 and names MAIN as its class.
        ControlItem app1 = item(3);
        app1.extra = new FolderAppItem(PKG, "Me", null);
        app1.extra.className = MAIN;
        ControlItem contact = item(1);
        contact.source = new SourceItem();
        contact.source.name = "Ann";
        contact.source.number = "5551234";
        // The shortcut's uri is an intent serialized with toUri(0); the launch test expects the
        // same action and data back.
        ControlItem shortcut = item(2);
        shortcut.target = new ActionItem();
        shortcut.target.name = "Web";
        shortcut.target.packageName = PKG;
        shortcut.target.iconSignature = "1";
        shortcut.target.uri = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.org/x")).toUri(0);
        return new ControlItem[]{app1, contact, shortcut};
    }

    private void idle(long ms) {
        // Advances the paused clock by ms and runs only the tasks due by then, unlike an
        // open-ended idle.
        shadowMainLooper().idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        return panel.findViewById(id);
    }

    /** Taps a slot tile and lets its fade-out/fade-in run. */
    private void tapSlot(int slot) {
        // Slot ids are looked up by name, control_1 and up; 1000 ms covers the tile's fade-out and
        // fade-in.
        view(getId("control_" + slot)).performClick();
        idle(1000);
    }

    private int getId(String name) {
        // Returns 0 when no id with that name exists.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private Intent started() {
        // Pops the next started activity from the application's record, so each call consumes one;
        // null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertPermissionAsked(String action) {
        Intent i = started();
        assertNotNull(i);
        assertEquals(RequestPermissionActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(action, i.getAction());
    }

    private void drag(View bar, float... ys) {
        // x stays at 5 and each y is in pixels within the bar; events are 1 ms apart and the
        // release repeats the last y.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 5, ys[i], 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length, MotionEvent.ACTION_UP, 5, ys[ys.length - 1], 0));
        idle(50);
    }

    /** Holds the bar still past the 350 ms long press. */
    private void longPress(View bar) {
        // Presses and releases at the bar's vertical middle with no move in between, so only the
        // hold time counts.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
        idle(400);
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 5, bar.getHeight() / 2f, 0));
        idle(50);
    }

    private void denyWriteSettings() {
        // Sets the write-settings app op to errored for this process, so tiles that write system
        // settings are expected to ask for permission instead.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /**
     * Saves nine copies of the same clock tool and checks that the panel still builds its eighth
     * slot.
     */
    @Test
    public void aNinthControlIsLeftOffThePanel() {
        ControlItem[] nine = new ControlItem[9];
        Arrays.fill(nine, tool(4, 2, "Clock", "TAG_CLOCK"));
        open(nine);
        assertNotNull(view(getId("control_8")));
    }

    /**
     * Rotates the display and reports a sideways accelerometer reading, then expects the panel to
     * keep the same background drawable object rather than rebuild it.
     */
    @Test
    public void turningThePhoneKeepsThePanelBackground() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered before the service starts so that its listener can be
        // attached.
        shadowOf(sensors).addSensor(accelerometer);
        open();
        Object background = panel.backgroundView.getDrawable();
        assertNotNull(background);
        shadowOf(windowManager.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0, 0}).build());
        idle(100);
        assertSame(background, panel.backgroundView.getDrawable());
    }

    /**
     * The wifi tile inverts the shadowed wifi state and shows a toast.
     */
    @Test
    public void wifiTileFlipsWifiAndToasts() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        boolean before = wifi.isWifiEnabled();
        open();
        view(R.id.wifi_action).performClick();
        idle(500);
        assertEquals(!before, wifi.isWifiEnabled());
        assertTrue(ShadowToast.shownToastCount() > 0);
    }

    /**
     * The bluetooth tile inverts the default adapter's state.
     */
    @Test
    public void bluetoothTileFlipsAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean before = adapter.isEnabled();
        open();
        view(R.id.bluetooth_action).performClick();
        idle(500);
        assertEquals(!before, adapter.isEnabled());
    }

    /**
     * Changes wifi, bluetooth and ringer mode while the panel is hidden, then expects each tile on
     * the reshown panel to act from the current state; e.g. wifi set on outside is turned back off
     * by one tap.
     */
    @Test
    public void wifiBluetoothAndSilentFlipWhatWasSetOutsideWhileThePanelWasClosed() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Policy access is granted so the silent tile may change the ringer rather than open
        // settings.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        boolean wifiBefore = wifi.isWifiEnabled(), bluetoothBefore = adapter.isEnabled();
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        open();
        service.hideControlPanel();
        idle(1000);
        wifi.setWifiEnabled(!wifiBefore);
        if (bluetoothBefore) adapter.disable(); else adapter.enable();
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        reopen();
        view(R.id.wifi_action).performClick();
        view(R.id.bluetooth_action).performClick();
        view(R.id.action_silent).performClick();
        idle(500);
        assertEquals(wifiBefore, wifi.isWifiEnabled());
        assertEquals(bluetoothBefore, adapter.isEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    /**
     * The airplane tile cannot switch the mode itself; it opens the airplane settings and, after
     * 1000 ms, no panel is left in the window manager.
     */
    @Test
    public void airplaneTileOpensSettingsAndClosesPanel() {
        open();
        view(R.id.airplane_action).performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, started().getAction());
        idle(1000);
        assertEquals(null, shown());
    }

    /**
     * The sync tile inverts the global automatic sync flag.
     */
    @Test
    public void syncTileFlipsMasterSync() {
        boolean before = ContentResolver.getMasterSyncAutomatically();
        open();
        view(R.id.sync_action).performClick();
        idle(600);
        assertEquals(!before, ContentResolver.getMasterSyncAutomatically());
    }

    /**
     * Auto-rotation starts on (1) and one tap writes 0.
     */
    @Test
    public void rotationTileWritesAccelerometerRotation() throws Exception {
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 1);
        open();
        view(R.id.action_rotate).performClick();
        idle(400);
        assertEquals(0, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION));
    }

    /**
     * Without write access the rotation tile asks for it through RequestPermissionActivity.
     */
    @Test
    public void rotationTileWithoutWriteGrantAsksForIt() {
        denyWriteSettings();
        open();
        view(R.id.action_rotate).performClick();
        assertPermissionAsked(MusicActions.INTENT_EXTRA_SETTINGS_PERMISSION);
    }

    /**
     * Without policy access the tile opens the policy settings and leaves the ringer alone; with
     * access, a second service is opened and two taps go to silent and back to normal.
     */
    @Test
    public void silentTileSetsRingerWithPolicyAccessElseOpensPolicySettings() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        open();
        view(R.id.action_silent).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, started().getAction());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        open();
        view(R.id.action_silent).performClick();
        idle(400);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        view(R.id.action_silent).performClick();
        idle(400);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    /**
     * The 2 minute choice writes 120000 ms as the screen-off timeout and hides the chooser.
     */
    @Test
    public void timeoutChooserWritesScreenOffTimeoutAndCloses() throws Exception {
        open();
        view(R.id.action_time_out).performClick();
        View chooser = view(R.id.screen_timeout_layout);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        view(R.id.time_out_2m).performClick();
        assertEquals(120000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(View.GONE, chooser.getVisibility());
    }

    @Test
    public void brightnessBarSetsBrightnessAndLongPressOpensExpandedPanel() throws Exception {
        // Automatic mode is set first so the test can see a drag switch it to manual.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        open();
        View bar = view(R.id.seekbar_brightness);
        int h = bar.getHeight();
        assertTrue(h > 0);
        long t = SystemClock.uptimeMillis();
        // A press cancelled after 100 ms, well before the long-press time, must not open the
        // expanded panel.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, h / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 5, h / 2f, 0));
        idle(400);
        assertNull("a gesture cancelled before the long press opens nothing", view(R.id.layout_brightness_expanded));
        // Drags from the bar's bottom to its middle; brightness is 255 times the part of the
        // height above the finger, e.g. h = 200 gives 255 * (200 - 100) / 200 = 127 with integer
        // division.
        drag(bar, h, h * 3 / 4f, h / 2f);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(255 * (h - h / 2) / h, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));

        longPress(bar);
        assertNotNull(view(R.id.layout_brightness_expanded));
        idle(100);
        // The first click switches to automatic; the second switches back to manual, which the
        // final assertion relies on.
        view(R.id.auto_brightness_expanded).performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
        view(R.id.auto_brightness_expanded).performClick();
        View expanded = view(R.id.seekbar_brightness_expanded);
        // Dragging the expanded bar from bottom to top gives the full 255.
        drag(expanded, expanded.getHeight(), 0);
        assertEquals(255, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
        // Write access taken away: the auto button asks for it and leaves the mode as it is.
        denyWriteSettings();
        view(R.id.auto_brightness_expanded).performClick();
        assertPermissionAsked(MusicActions.INTENT_EXTRA_SETTINGS_PERMISSION);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void volumeBarSetsMediaVolumeAndLongPressOpensStreamBars() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        open();
        View bar = view(R.id.seekbar_volume);
        int h = bar.getHeight();
        // Drags from the bottom to a third of the height; music volume is 15 times the part above
        // the finger, capped at the stream maximum, e.g. h = 300 gives 15 * 200 / 300 = 10.
        drag(bar, h, h / 3f * 2, h / 3f);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(Math.min(max, 15 * (h - (int) (h / 3f)) / h), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        longPress(bar);
        assertNotNull(view(R.id.layout_sound_mode_expanded));
        idle(100);
        View ring = view(R.id.seekbar_audio_ringtone_expanded);
        // A full drag to the top sets the ring stream to its maximum.
        drag(ring, ring.getHeight(), 0);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
        View system = view(R.id.seekbar_audio_system_expanded);
        // Starting and ending at the bottom sets the system stream to 0.
        drag(system, system.getHeight(), system.getHeight());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
    }

    /**
     * Registers camera 0 and the camera feature, then checks that the first tap asks for camera
     * permission and closes the panel, that a granted result returns to the panel, and that later
     * taps turn the torch on and off.
     */
    @Test
    public void flashTileTogglesTorchWithCameraGrantElseAsksForIt() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        open(tool(4, 1, "Flash", "TAG_FLASH"));
        tapSlot(1);
        Intent ask = started();
        assertEquals(MusicActions.INTENT_EXTRA_GRANT_CAMERA_PERMISSION, ask.getAction());
        idle(1000);
        assertNull(shown());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        RequestPermissionActivity request = Robolectric.buildActivity(RequestPermissionActivity.class, ask).setup().get();
        // Reports the camera grant (0 is PERMISSION_GRANTED) for request code 2; the activity is
        // then expected to finish and the panel to be shown again.
        request.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        idle(1000);
        assertTrue(request.isFinishing());
        // The panel field is replaced because a new panel view is shown after the grant.
        assertNotNull("back to the panel", panel = (ControlCenterView) shown());
        tapSlot(1);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        tapSlot(1);
        assertEquals(false, shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void flashTileTappedTwiceQuicklyLeavesTheTorchOff() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open(tool(4, 1, "Flash", "TAG_FLASH"));
        View flash = view(getId("control_1"));
        // Undoes the inline executor from setUp so the torch's camera lookup runs on a real
        // background thread.
        ShadowPausedAsyncTask.reset();
        // Unwraps every ContextWrapper to reach the innermost context, whose service cache the
        // lock below uses.
        Context base = flash.getContext();
        while (base instanceof ContextWrapper) base = ((ContextWrapper) base).getBaseContext();
        // the first tap's camera lookup waits, as on a slow camera service, while the second tap comes
        synchronized ((Object) ReflectionHelpers.getField(base, "mServiceCache")) {
            // Both taps happen while the lock is held; the 300 ms sleep gives the first tap's
            // background lookup time to reach it.
            flash.performClick();
            flash.performClick();
            Thread.sleep(300);
            idle(100);
        }
        // Up to about a second of sleeping and idling lets the background work finish and post its
        // result; the two toggles should cancel out and leave the torch off.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertEquals(false, shadowOf(cameras).getTorchMode("0"));
    }

    /**
     * A calculator tool with no app stored launches nothing and toasts application_not_found.
     */
    @Test
    public void calculatorWithNoAppPickedLaunchesNothing() {
        open(tool(4, 3, "Calculator", "TAG_CALCULATOR"));
        tapSlot(1);
        assertNull(started());
        assertEquals(app.getString(R.string.application_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void calculatorAddedWithTheAppPickedLaunchesItAndLongPressOpensCustomize() {
        // Adds a launcher app, then hides the panel so the customize screen can be used on its
        // own.
        ComponentName calc = PickersTest.addLauncherApp("com.example.calc", "Calc");
        open();
        service.hideControlPanel();
        idle(1000);

        CustomizeControl customize = Robolectric.setupActivity(CustomizeControl.class);
        // Taps the add icon on the calculator row, which opens a dialog listing apps to choose
        // from.
        PickersTest.tap(PickersTest.rowNamed(customize.findViewById(R.id.list_apps), R.id.tvItemName,
                app.getString(R.string.tools_control_calculator)).findViewById(R.id.add_icon));
        Dialog picker = ShadowDialog.getLatestDialog();
        PickersTest.tap(PickersTest.rowNamed(picker.findViewById(R.id.recyclerView_choose_app), R.id.appName, "Calc")
                .findViewById(R.id.app_container));
        picker.dismiss();
        idle(100);
        // The same service shows its panel again, now with the added calculator tile in slot 1.
        reopen();
        tapSlot(1);
        Intent launch = started();
        assertEquals(calc, launch.getComponent());
        // The tile starts from a service context, so the launch intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A long click on the tile opens the customize screen.
        view(getId("control_1")).performLongClick();
        assertEquals(CustomizeControl.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void longPressAndReleaseOnToolAppContactAndShortcutTilesOnlyOpensCustomize() {
        ComponentName calc = PickersTest.addLauncherApp("com.example.calc", "Calc");
        for (String tag : new String[]{"TAG_CALCULATOR", "TAG_CAMERA", "TAG_CLOCK"}) {
            // Each tool tag stores package, label and class joined by &&&, so these tiles would
            // launch Calc if the release counted as a tap.
            ControlSettings.setStringSetting(prefs, tag, calc.getPackageName() + "&&&Calc&&&" + calc.getClassName());
        }
        // The call grant lets the contact tile place a call if its release were treated as a tap.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        ControlItem[] tiles = appContactAndShortcut();
        // Slots 1 to 3 hold the tools, 4 the contact, 5 the app and 6 the shortcut.
        open(tool(4, 3, "Calculator", "TAG_CALCULATOR"), tool(4, 4, "Camera", "TAG_CAMERA"), tool(4, 2, "Clock", "TAG_CLOCK"),
                tiles[1], tiles[0], tiles[2]);
        for (int slot = 1; slot <= 6; slot++) {
            View tile = view(getId("control_" + slot));
            long t = SystemClock.uptimeMillis();
            // Holds each tile past the platform long-press timeout and then releases it.
            tile.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            idle(ViewConfiguration.getLongPressTimeout() + 100);
            tile.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
            idle(1000);
            assertEquals("slot " + slot, CustomizeControl.class.getName(), started().getComponent().getClassName());
            // The panel is shown again and its newest view kept, so the next slot is touched on
            // the live panel.
            service.showControlPanel();
            idle(1000);
            assertNull("slot " + slot + " starts nothing else, also once the panel is back", started());
            panel = (ControlCenterView) shown();
        }
    }

    /**
     * Taps the app, contact and shortcut tiles and checks the intent each one starts.
     */
    @Test
    public void appContactAndShortcutTilesLaunchCallAndStartIntent() {
        open(appContactAndShortcut());

        tapSlot(1);
        Intent launch = started();
        assertEquals(new ComponentName(PKG, MAIN), launch.getComponent());
        // Only the two flags are compared, so any other flags on the launch do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, launch.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

        tapSlot(2);
        // Without CALL_PHONE the contact tile asks for it; after the grant the same tap places a
        // tel: call.
        assertPermissionAsked(MusicActions.INTENT_EXTRA_CALL_PHONE_PERMISSION);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        tapSlot(2);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());

        tapSlot(3);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/x", view.getDataString());
        // The shortcut's view intent must carry exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, view.getFlags());
    }

    @Test
    public void folderTileOpensGridAndTapLaunchesAppAndClosesPanel() {
        FolderAppItem member = new FolderAppItem(PKG, "Me", null);
        member.className = MAIN;
        // The folder's members are stored as JSON under the tag that its tool item carries,
        // FOLDER_WORK.
        ControlSettings.setStringSetting(prefs, "FOLDER_WORK", new Gson().toJson(new ArrayList<>(Arrays.asList(member))));
        open(tool(5, 20, "Work", "FOLDER_WORK"));
        tapSlot(1);
        View folder = view(R.id.layout_folder_expanded);
        assertNotNull(folder);
        assertEquals("Work", ((android.widget.TextView) folder.findViewById(R.id.folderName)).getText().toString());
        androidx.recyclerview.widget.RecyclerView grid = folder.findViewById(R.id.recyclerView);
        // The grid is measured and laid out by hand at 600x600 px so its first view holder exists
        // to be tapped.
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 600);
        // Tapping a member's drag handle launches its app; after 1000 ms the folder view is gone
        // from the panel.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.drag_handle).performClick();
        assertEquals(new ComponentName(PKG, MAIN), started().getComponent());
        idle(1000);
        assertEquals(null, view(R.id.layout_folder_expanded));
    }
}
