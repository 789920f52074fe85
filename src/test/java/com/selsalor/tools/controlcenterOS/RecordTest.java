/*
 * Robolectric tests that drive the screenshot tile, the record tile, the recorder service, the
 * recorder settings screen and the live-blur background through the same entry points a user would
 * touch. Each test then asserts on what the app computed: permission requests and their codes,
 * consent activities started for a result, folders created, MediaRecorder settings, broadcasts
 * sent and which drawable a tile shows. Shared helpers build a media-projection consent result,
 * read private fields by reflection, mark the recorder service as running, advance the main
 * looper's clock, and synthesize long-press and drag gestures. setUp and tearDown bracket every
 * test, so the compat override never carries over into another test.
 */
package com.selsalor.tools.controlcenterOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.compat.Compatibility;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.compat.AddItem;
import com.google.android.gms.compat.ControlCenterView;
import com.google.android.gms.compat.ControlItem;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.ScreenCaptureController;
import com.google.android.gms.compat.WaitingBarView;
import com.selsalor.tools.controlcenterOS.activity.CustomizeControl;
import com.selsalor.tools.controlcenterOS.activity.RecordScreenActivity;
import com.selsalor.tools.controlcenterOS.activity.RequestMediaProjectionActivity;
import com.selsalor.tools.controlcenterOS.activity.ScreenCaptureActivity;
import com.selsalor.tools.controlcenterOS.folderpicker.FolderChooser;
import com.selsalor.tools.controlcenterOS.service.ControlCenterService;
import com.selsalor.tools.controlcenterOS.service.RecorderService;
import com.selsalor.tools.controlcenterOS.view.RecordScreenActionView;
import com.selsalor.tools.controlcenterOS.view.ScreenshotActionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Screenshot, screen recording, recorder settings and the live-blur capture. Robolectric has no
 * compositor and no encoder: no frame reaches an ImageReader and no video is written, so the tests
 * check what the code computed up to there (consent asked, folder and file path, recorder set up).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * Set before each test; its shadow is used to grant permissions, read started activities and
     * services, and read sent broadcasts, since most of the code under test starts them through
     * the application context.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Code that creates folders under the external storage directory needs a mounted volume;
        // the screenshot and settings tests assert that those folders exist.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric enables every compat change; "callback before capture" (269849258) is on only
        // for targetSdk 34+, and the app targets 28.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(), Collections.singleton(269849258L)));
    }

    @After
    public void tearDown() {
        // Undoes the override installed in setUp so the compat configuration starts from
        // Robolectric's default in the next test.
        Compatibility.clearOverrides();
    }

    /** The consent result as the system gives it: an Intent carrying an IMediaProjection binder. */
    private static Intent consentData() throws Exception {
        // Resolved by name at run time because test code cannot reference this interface directly
        // at compile time.
        Class<?> type = Class.forName("android.media.projection.IMediaProjection");
        Binder binder = new Binder();
        // Every call on the fake projection gets a default value: asBinder returns the shared
        // binder, boolean methods return false, int methods return 0 and all others return null.
        // The capture setup can then call into it without a real system service behind it.
        Object impl = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            Class<?> r = m.getReturnType();
            if (m.getName().equals("asBinder")) return binder;
            return r == boolean.class ? Boolean.FALSE : r == int.class ? 0 : null;
        });
        // After attachInterface, a local lookup on this binder returns the proxy itself, so
        // converting the binder back to the interface gives the proxy without any transaction.
        binder.attachInterface((IInterface) impl, type.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    /**
     * getDeclaredField looks only at the runtime class of owner, not its superclasses, so the
     * field named must be declared on that exact class or NoSuchFieldException is thrown.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Makes RecorderService the only running service the shadow ActivityManager reports. The
     * record-tile test relies on this list to make the tile draw its recording state when it is
     * attached again.
     */
    private void setRecorderRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, RecorderService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    /**
     * Advances the main looper's fake clock by ms and runs every task posted within that span,
     * including delayed ones. Clicks and timed steps posted to the main thread only happen when
     * this is called.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void screenshotTileAsksStorageAndConsentThenCapturesIntoScreenshotFolder() throws Exception {
        // A bare activity hosts the tile so it has a window and a context that can start
        // activities.
        Activity panel = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenshotActionView tile = new ScreenshotActionView(panel);
        panel.setContentView(tile);
        tile.performClick();
        // The tile's work after a click is posted, not run inline, so the looper is advanced
        // before reading the started activity.
        idle(1000);
        Intent start = shadowOf(panel).getNextStartedActivity();
        assertEquals(ScreenCaptureActivity.class.getName(), start.getComponent().getClassName());

        // Storage not granted yet: asked with code 1; still refused -> the screen closes.
        ActivityController<ScreenCaptureActivity> refused = Robolectric.buildActivity(ScreenCaptureActivity.class, start).setup();
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(refused.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with result -1, the platform's denied value, is the answer the screen
        // treats as a refusal.
        refused.get().onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{-1});
        assertTrue(refused.get().isFinishing());

        // Granted on the application's shadow, so the next two screens built from the same start
        // intent skip the storage step and go straight to consent.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        File folder = new File(Environment.getExternalStorageDirectory(), "iOS Control Center/Screenshot");
        // Consent refused: no capture, no file, the screen closes.
        ActivityController<ScreenCaptureActivity> cancelled = Robolectric.buildActivity(ScreenCaptureActivity.class, start).setup();
        Intent consent = shadowOf(cancelled.get()).getNextStartedActivityForResult().intent;
        shadowOf(cancelled.get()).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.get().isFinishing());
        // The folder is made only after consent is given, so its absence shows the cancelled
        // branch stopped before any capture setup.
        assertFalse(folder.exists());

        // Consent given: 200 ms later the screen is mirrored into an ImageReader of the display size
        // and the Screenshot folder is made; the file itself needs a frame, which never comes here.
        ActivityController<ScreenCaptureActivity> given = Robolectric.buildActivity(ScreenCaptureActivity.class, start);
        // The controller is only built here, not set up, so the activity exists but its lifecycle
        // has not run yet.
        ScreenCaptureActivity sca = given.get();
        SensorManager sensors = sca.getSystemService(SensorManager.class);
        // The accelerometer is added before setup runs the lifecycle, so the rotation listener
        // checked at the end has a sensor to register on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        given.setup();
        ShadowActivity.IntentForResult ask = shadowOf(sca).getNextStartedActivityForResult();
        // 100 is the request code this screen uses for the consent request.
        assertEquals(100, ask.requestCode);
        Thread.sleep(100); // the capture thread's handler
        // RESULT_OK together with the fake projection binder is the success path of the consent
        // result.
        shadowOf(sca).receiveResult(ask.intent, Activity.RESULT_OK, consentData());
        // 300 ms is more than the 200 ms delay before the capture starts.
        idle(300);
        // The virtual display is created off the main looper, so the test polls for it up to 50
        // times 20 ms, one second in all.
        for (int i = 0; i < 50 && field(sca, "virtualDisplay") == null; i++) Thread.sleep(20);
        assertTrue(folder.isDirectory());
        ImageReader reader = (ImageReader) field(sca, "imageReader");
        // Full display width here, unlike the live-blur capture, which uses a tenth.
        assertEquals(sca.getResources().getDisplayMetrics().widthPixels, reader.getWidth());
        assertNotNull(field(sca, "virtualDisplay"));
        // The folder exists but is empty because no frame ever reaches the reader.
        assertEquals(0, folder.list().length);
        // Rotation is tracked while capturing and no longer once the screen is gone.
        for (int i = 0; i < 50 && shadowOf(sensors).getListeners().isEmpty(); i++) Thread.sleep(20);
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        // Running pause, stop and destroy in order is what must unregister the listener; the empty
        // list after destroy shows it was removed.
        given.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** Holds a finger on the view past the long-press time, lifts it and lets a tap's work run. */
    private static void longPress(View view) {
        // DOWN and UP share the same down time t, so the view sees them as one gesture.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waiting 50 ms past the system long-press timeout lets the long-press callback fire while
        // the finger is still down.
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // The extra second runs anything the UP posted, so a tap triggered by lifting the finger
        // would also show up as a started activity or service.
        idle(1000);
    }

    @Test
    public void longPressOnRecordAndScreenshotTilesOpensTheirScreensWithoutRecordingOrCapturing() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ControlItem record = new ControlItem();
        // The type and AddItem arguments are passed exactly as the app stores these tiles; record
        // is saved first and screenshot second, so they land in control_1 and control_2.
        record.type = 4;
        record.meta = new AddItem(4, 9, R.drawable.ic_record, "Record", "TAG_RECORD_SCREEN");
        ControlItem shot = new ControlItem();
        shot.type = 4;
        shot.meta = new AddItem(4, 5, R.drawable.ic_screenshot, "Screenshot", "TAG_SCREENSHOT");
        // Saved before the service is created, so the panel it builds uses these two tiles.
        ControlSettings.saveControlItems(new ArrayList<>(Arrays.asList(record, shot)), DragHelper.getPrefs(app));
        // Only create runs here; the panel is shown explicitly on each pass.
        ControlCenterService service = Robolectric.buildService(ControlCenterService.class).create().get();
        // The window manager shadow lists the views the service has added, which is how the
        // panel's visibility is checked.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        String[] opened = {RecordScreenActivity.class.getName(), CustomizeControl.class.getName()};
        for (int slot = 1; slot <= 2; slot++) {
            // The panel is shown again on each pass before its tile is looked up.
            service.showControlPanel();
            idle(100);
            View panel = (View) field(service, "controlPanel");
            assertTrue("panel shown", windows.getViews().contains(panel));
            // The ids control_1 and control_2 are looked up by name; getIdentifier returns 0 for
            // an unknown name, and findViewById then gives null, which fails the instanceof check.
            View tile = panel.findViewById(app.getResources().getIdentifier("control_" + slot, "id", app.getPackageName()));
            assertTrue(slot == 1 ? tile instanceof RecordScreenActionView : tile instanceof ScreenshotActionView);
            longPress(tile);
            Intent next = shadowOf(app).getNextStartedActivity();
            // A missing start compares as null instead of throwing, so the failure names the
            // expected screen.
            assertEquals(opened[slot - 1], next == null ? null : next.getComponent().getClassName());
            // Exactly one activity per long press: the lift after the long press must not also run
            // the tile's normal tap action.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // Opened once more: nothing left from the long presses runs.
        service.showControlPanel();
        idle(1000);
        // Nothing from the earlier gestures may still be queued to run when the panel reappears.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void recordTileGetsConsentStartsRecorderWithSettingsAndSecondTapStopsIt() throws Exception {
        // The videos folder does not exist yet; the recorder service must create it, which is
        // checked after start.
        File videos = new File(app.getCacheDir(), "videos");
        // Example settings the recorder must apply. For instance, 3145728 is 3 × 1048576 bits per
        // second, and prefix "clip" with pattern "yyyy" gives a file named clip_ followed by the
        // current year with the .mp4 extension.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.res_key), "720")
                .putString(app.getString(R.string.fps_key), "60")
                .putString(app.getString(R.string.bitrate_key), "3145728")
                .putString(app.getString(R.string.orientation_key), "landscape")
                .putString(app.getString(R.string.audiorec_key), "1")
                .putString(app.getString(R.string.fileprefix_key), "clip")
                .putString(app.getString(R.string.filename_key), "yyyy")
                .putString(app.getString(R.string.savelocation_key), videos.getPath()).apply();
        // Both permissions are granted up front, so neither tile nor service stops to ask for
        // them.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        Activity panel = Robolectric.buildActivity(Activity.class).setup().get();
        RecordScreenActionView tile = new RecordScreenActionView(panel);
        panel.setContentView(tile);

        // First tap: consent through RequestMediaProjectionActivity; refusing starts nothing.
        tile.performClick();
        // The tile starts the consent screen from its own context with this action.
        Intent ask = shadowOf(panel).getNextStartedActivity();
        assertEquals("request_screen_record", ask.getAction());
        // The first consent screen is refused; a second one built from the same intent then
        // follows the success path.
        RequestMediaProjectionActivity refused = Robolectric.buildActivity(RequestMediaProjectionActivity.class, ask).setup().get();
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle(10);
        assertTrue(refused.isFinishing());
        // A refused consent must not start the recorder service.
        assertNull(shadowOf(app).getNextStartedService());

        RequestMediaProjectionActivity rmpa = Robolectric.buildActivity(RequestMediaProjectionActivity.class, ask).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(rmpa).getNextStartedActivityForResult();
        // 101 is the consent request code on this path.
        assertEquals(101, consent.requestCode);
        shadowOf(rmpa).receiveResult(consent.intent, Activity.RESULT_OK, consentData());
        idle(10);
        // The start command goes through the application context, so it is read from the
        // application's shadow.
        Intent startRec = shadowOf(app).getNextStartedService();
        assertEquals("acme.services.action.startrecording", startRec.getAction());

        // create then startCommand with flags 0 and start id 1 runs onStartCommand as the system
        // would for the first start.
        ServiceController<RecorderService> service = Robolectric.buildService(RecorderService.class, startRec).create().startCommand(0, 1);
        // The service must be in the foreground before it records.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field(service.get(), "recorder"));
        // The year is formatted with the same pattern the settings give, so the expected name
        // matches the service's.
        String year = new SimpleDateFormat("yyyy").format(new Date());
        assertEquals(new File(videos, "clip_" + year + ".mp4").getPath(), recorder.getOutputPath());
        assertTrue(videos.isDirectory());
        assertEquals(720, recorder.getVideoHeight()); // landscape: the resolution is the short side
        // In landscape the configured 720 becomes the height, and the width is the longer side.
        assertTrue(recorder.getVideoWidth() > 720);
        assertEquals(60, recorder.getVideoFrameRate());
        assertEquals(3145728, recorder.getVideoEncodingBitRate());
        // Audio setting "1" maps to the microphone source.
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        // STATE_RECORDING shows that prepare and start both ran on the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertNotNull(field(service.get(), "virtualDisplay"));

        // While it runs the tile is red and blinks.
        setRecorderRunning();
        // Swapping in a placeholder detaches the tile, so putting it back attaches it again and
        // makes it read the running-service state afresh.
        panel.setContentView(new FrameLayout(panel));
        panel.setContentView(tile);
        assertTrue(tile.getAnimation() instanceof AlphaAnimation);
        // getCreatedFromResId shows which drawable resource the tile's image was loaded from.
        assertEquals(R.drawable.action_record_red, shadowOf(tile.getDrawable()).getCreatedFromResId());

        // Second tap: stop; the file is finalised and scanned, ACTION_STOP_RECORD goes out, the service ends.
        tile.performClick();
        Intent stopRec = shadowOf(app).getNextStartedService();
        assertEquals("acme.services.action.stoprecording", stopRec.getAction());
        // withIntent swaps in the stop intent, and start id 2 marks it as the second command to
        // the same service instance.
        service.withIntent(stopRec).startCommand(0, 2);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The stop broadcast is limited to the app's own package.
        assertTrue(sent.stream().anyMatch(i -> "ACTION_STOP_RECORD".equals(i.getAction()) && app.getPackageName().equals(i.getPackage())));
        // Scanning the finished file is how it becomes visible to media apps; its path must end
        // with the name built from the settings.
        assertTrue(sent.stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
                && i.getData().getPath().endsWith("clip_" + year + ".mp4")));
        idle(600);
        // After 600 ms of looper time the tile shows its idle drawable again.
        assertEquals(R.drawable.action_record, shadowOf(tile.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void recorderWithoutProjectionStopsAndReportsTheEnd() {
        // Result -1 is Activity.RESULT_OK, but the data intent is empty, so it carries no
        // projection binder to record from.
        Intent start = new Intent(app, RecorderService.class).setAction("acme.services.action.startrecording")
                .putExtra("recorder_intent_data", new Intent()).putExtra("recorder_intent_result", -1);
        ServiceController<RecorderService> service = Robolectric.buildService(RecorderService.class, start).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "ACTION_STOP_RECORD".equals(i.getAction())));
        // No file is made, so no scan request goes out, but the end is still reported.
        assertFalse(sent.stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
    }

    @Test
    public void recorderSettingsAskStorageMakeFolderShowSummariesAndFolderChooserStoresPick() throws Exception {
        ActivityController<RecordScreenActivity> controller = Robolectric.buildActivity(RecordScreenActivity.class).setup();
        RecordScreenActivity activity = controller.get();
        // The settings screen asks for storage on creation with code 1000.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // The folder is made only after the grant comes back with result 0, the granted value.
        activity.onRequestPermissionsResult(1000, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{0});
        File folder = new File(Environment.getExternalStorageDirectory(), "iOS Control Center/screen recorder");
        assertTrue(folder.isDirectory());

        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_setting);
        // The summaries show the current values of each setting, here their defaults.
        assertEquals("30", fragment.findPreference(app.getString(R.string.fps_key)).getSummary());
        assertEquals("6.8 Mbps", fragment.findPreference(app.getString(R.string.bitrate_key)).getSummary());
        assertEquals("recording_yyyyMMdd_hhmmss", fragment.findPreference(app.getString(R.string.filename_key)).getSummary());
        // The default resolution is the display width followed by "P".
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels + "P",
                fragment.findPreference(app.getString(R.string.res_key)).getSummary());
        FolderChooser chooser = (FolderChooser) fragment.findPreference(app.getString(R.string.savelocation_key));
        // The folder entry is enabled once storage is granted.
        assertTrue(chooser.isEnabled());
        assertEquals(folder.getPath(), chooser.getSummary());

        ((ListPreference) fragment.findPreference(app.getString(R.string.fps_key))).setValue("60");
        assertEquals("60", fragment.findPreference(app.getString(R.string.fps_key)).getSummary());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("60", prefs.getString(app.getString(R.string.fps_key), null));

        // The folder entry: browse into a subfolder and keep it.
        File sub = new File(folder, "clips");
        // A subfolder made before the dialog opens, so the dialog lists it.
        sub.mkdirs();
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The folder entry is the last item on the screen, so clicking the last position opens its
        // dialog.
        screen.onItemClick(list, null, screen.getPreferenceCount() - 1, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Lets the dialog's RecyclerView lay out its rows before row 0 is read.
        idle(100);
        RecyclerView rows = dialog.findViewById(R.id.folder_list);
        // Row 0 is the only subfolder, clips; tapping its name moves into it.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.directory).performClick();
        // Confirming stores the folder currently browsed into, not the one the dialog opened on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(sub.getPath(), prefs.getString(app.getString(R.string.savelocation_key), null));
        assertEquals(sub.getPath(), chooser.getSummary());
    }

    @Test
    public void recorderSettingsMicrophoneNeedsGrantAndHighBitRateWarns() {
        RecordScreenActivity activity = Robolectric.buildActivity(RecordScreenActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_setting);
        ListPreference audio = (ListPreference) fragment.findPreference(app.getString(R.string.audiorec_key));
        // Choosing microphone audio without the permission triggers a request with code 1001.
        audio.setValue("1");
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial with result -1 puts the setting back to "0", whose label is "No audio".
        activity.onRequestPermissionsResult(1001, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{-1});
        assertEquals("0", audio.getValue());
        assertEquals("No audio", audio.getSummary());
        ((ListPreference) fragment.findPreference(app.getString(R.string.bitrate_key))).setValue("16777216");
        assertEquals(app.getString(R.string.toast_message_bitrate_high_warning), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recorderSettingsKeepTheSecondAndThirdAudioChoiceAndLabelEveryResolution() {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        RecordScreenActivity activity = Robolectric.buildActivity(RecordScreenActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_setting);
        ListPreference audio = (ListPreference) fragment.findPreference(app.getString(R.string.audiorec_key));
        String[] choices = {"2", "3"};
        // Each choice uses its own request code, checked against the last request made.
        int[] codes = {1008, 1009};
        for (int i = 0; i < 2; i++) {
            audio.setValue(choices[i]);
            assertEquals(choices[i], audio.getValue());
            assertEquals(codes[i], shadowOf(activity).getLastRequestedPermission().requestCode);
            // The system's answer: granted.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{"android.permission.RECORD_AUDIO"})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0}));
            // After the grant the chosen value stays and is stored in the default preferences.
            assertEquals(choices[i], audio.getValue());
            assertEquals(choices[i], PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.audiorec_key), null));
        }

        // The resolution list offers the screen width too, labelled like the others.
        String width = String.valueOf(activity.getResources().getDisplayMetrics().widthPixels);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The resolution entry's position is found by key, and a click there opens its list
        // dialog.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (app.getString(R.string.res_key).equals(screen.getPreference(i).getKey())) screen.onItemClick(list, null, i, 0);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = dialog.getListView();
        ListPreference res = (ListPreference) fragment.findPreference(app.getString(R.string.res_key));
        // The dialog shows one row per entry value, so the entries and values stay in step.
        assertEquals(res.getEntryValues().length, rows.getAdapter().getCount());
        // The last row is the screen width, labelled in the same width-plus-P form.
        assertEquals(width + "P", rows.getAdapter().getItem(rows.getAdapter().getCount() - 1).toString());
    }

    /** A finger drags from the handle 400 px away from its edge, as the user opens the panel. */
    private static void drag(View handle) {
        // DOWN at y 1900, then MOVE at 1800, 1700, 1600 and 1500, then UP at 1500; all events
        // share down time t and x 100.
        long t = SystemClock.uptimeMillis();
        for (int y = 1900; y >= 1500; y -= 100) {
            handle.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), y == 1900 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
            // 16 ms between events, about one frame apart.
            idle(16);
        }
        handle.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 1500, 0));
    }

    @Test
    public void liveBlurAsksConsentOnceThenShowsTheScreenCapturedAtATenthBlurred() throws Exception {
        // Set before the service is created, so it reads this background type on start.
        ControlSettings.setIntSetting(DragHelper.getPrefs(app), "BACKGROUND_TYPE", 3);
        // Without overlay permission the service would not add its windows, and the handle lookup
        // would find nothing.
        ShadowSettings.setCanDrawOverlays(true);
        ControlCenterService service = Robolectric.buildService(ControlCenterService.class).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // The handle is the WaitingBarView window added by the service.
        View handle = windows.getViews().stream().filter(v -> v instanceof WaitingBarView).findFirst().get();
        drag(handle);
        // The first opening asks for consent, because no projection has been granted yet.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestMediaProjectionActivity.class.getName(), ask.getComponent().getClassName());
        // Consent given: ACTION_START_SCREEN_SHOT makes the service mirror the screen at a tenth.
        RequestMediaProjectionActivity rmpa = Robolectric.buildActivity(RequestMediaProjectionActivity.class, ask).setup().get();
        shadowOf(rmpa).receiveResult(shadowOf(rmpa).getNextStartedActivityForResult().intent, Activity.RESULT_OK, consentData());
        idle(10);
        // The service keeps its capture in the field named screenRecorder, holding a
        // ScreenCaptureController.
        ScreenCaptureController capture = (ScreenCaptureController) field(service, "screenRecorder");
        assertNotNull(field(capture, "virtualDisplay"));
        ImageReader reader = (ImageReader) field(capture, "imageReader");
        // The reader is a tenth of the display width with integer division; a 1080 px display
        // would give 108.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels / 10, reader.getWidth());
        // A frame stops the capture; ACTION_STOP_SCREEN_SHOT closes the consent screen. Robolectric's Image
        // has no planes (the controller passes null on), so the service is handed a frame: half clear, half white.
        reader.getSurface().unlockCanvasAndPost(reader.getSurface().lockCanvas(null));
        idle(10);
        assertTrue(rmpa.isFinishing());
        // A 2 by 1 bitmap, fully transparent on the left and white on the right, stands in for the
        // decoded frame.
        service.onBitmapLoaded(Bitmap.createBitmap(new int[]{Color.TRANSPARENT, Color.WHITE}, 2, 1, Bitmap.Config.ARGB_8888));
        // Opened again: no new consent; the panel shows the frame scaled to 200 px wide and blurred.
        shadowOf(app).clearNextStartedActivities();
        drag(handle);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The panel is found among the windows the service added.
        ControlCenterView panel = (ControlCenterView) windows.getViews().stream().filter(v -> v instanceof ControlCenterView).findFirst().get();
        Bitmap shown = ((BitmapDrawable) panel.backgroundView.getDrawable()).getBitmap();
        // The low byte of a pixel's ARGB value is its blue channel, 0 on the transparent side and
        // 255 on the white side. At x 100, the seam of a 200 px wide image, a value strictly
        // between the two shows the halves were mixed rather than copied.
        int edge = shown.getPixel(100, 10) & 0xff;
        assertTrue(shown.getWidth() == 200 && edge > 0 && edge < 255);
    }
}
