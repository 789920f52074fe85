/*
 * Drives the app's preference screens through Robolectric the way a user would: it builds the main
 * screen, taps preference rows through their list view, answers the dialogs that appear and
 * follows each started intent into the next screen. The helpers chain together: open builds the
 * main screen, fragment finds its PreferenceFragment, and tap and pick click rows, each idling the
 * main looper before results are checked. Purchases are simulated by adding a product id to the
 * billing helper's static owned set. The @After method empties that set so a purchase made in one
 * test does not carry into the next.
 */
package com.selsalor.tools.controlcenterOS;

import static com.selsalor.tools.controlcenterOS.SettingsScreensTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.compat.MusicActions;
import com.jaredrummler.android.colorpicker.ColorPreference;
import com.selsalor.tools.controlcenterOS.activity.*;
import com.selsalor.tools.controlcenterOS.billing.BillingHelper;
import com.selsalor.tools.controlcenterOS.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;

/** Issue 8: the entries of the main screen and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class MainEntriesTest {
    /**
     * Package prefix joined to the raw key names read through pref, as in P + "COLOR_NIGHT".
     */
    private static final String P = "com.selsalor.tools.controlcenterOS.";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reaches BillingHelper's private static owned set by reflection. Adding the premium product
     * id to it makes code that reads the set treat the product as bought. Because the set is
     * static, every caller gets the same instance.
     */
    @SuppressWarnings("unchecked")
    private static Set<String> owned() throws Exception {
        Field f = BillingHelper.class.getDeclaredField("owned");
        f.setAccessible(true);
        return (Set<String>) f.get(null);
    }

    /**
     * Runs after every test and empties the static purchase set, which would otherwise outlive the
     * test and leave pro-only paths switched on for the next one.
     */
    @After
    public void unpaid() throws Exception {
        owned().clear();
    }

    /**
     * Reads an int from the default shared preferences. A key that was never written gives -1, so
     * an assertion against a real value fails instead of matching some default.
     */
    private int pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getInt(key, -1);
    }

    /** Taps the row of a preference in the fragment's list. */
    static void tap(PreferenceFragment f, String key) {
        // Lets pending looper work finish first so the list is laid out and the root adapter is
        // current.
        idle();
        Preference p = f.findPreference(key);
        ListView list = f.getView().findViewById(android.R.id.list);
        ListAdapter rows = f.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Matches by identity, because the root adapter yields the Preference objects
            // themselves; the position found is the row a finger would hit.
            if (rows.getItem(i) == p) {
                // Clicking through the ListView follows the same item-click path as a real tap, so
                // the preference's own click and change handling run.
                list.performItemClick(list, i, rows.getItemId(i));
                // Idles again so any dialog, toast or started activity caused by the tap exists
                // before the caller looks for it.
                idle();
                return;
            }
        }
        // Reached when the key is not a row of the root adapter, such as a preference absent from
        // this screen; the key becomes the failure message.
        throw new AssertionError(key);
    }

    /** Taps a list row, then picks the item with that value in its dialog. */
    static void pick(PreferenceFragment f, String key, String value) {
        tap(f, key);
        ListPreference p = (ListPreference) f.findPreference(key);
        // The ListPreference shows a platform AlertDialog, so the latest dialog is cast to that
        // type. findIndexOfValue turns the value into the row index; a value missing from the
        // entry values gives -1.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(p.findIndexOfValue(value));
        idle();
    }

    private ActivityController<MainActivity> main() {
        // setup() runs create, start, post-create and resume, and the idle that follows attaches
        // the fragment before fragment() searches for it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c;
    }

    private static PreferenceFragment fragment(Activity a) {
        idle();
        // Uses the platform fragment manager because the screens host
        // android.app.PreferenceFragment; the first one found is returned.
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment) return (PreferenceFragment) f;
        }
        throw new AssertionError("no preference fragment");
    }

    private void grantAll() {
        // Grants overlay drawing and storage write so screens behind these checks act on taps
        // instead of asking for a grant first.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps a main-screen entry and starts the screen it opens. */
    private <T extends Activity> T open(String key, Class<T> screen) {
        // Builds a fresh MainActivity on every call, so a reopened screen shows whatever was
        // stored earlier in the same test.
        MainActivity m = main().get();
        tap(fragment(m), key);
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        // The screen is checked first and then started with that very intent, so the extras set by
        // the main screen reach it.
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    @Test
    public void settingsStoreGesturesLockMuteAndDeviceAdmin() {
        grantAll();
        SettingsActivity a = open("settings", SettingsActivity.class);
        PreferenceFragment f = fragment(a);

        // Value 2 is allowed without a purchase and storage is granted, so it is stored at once.
        pick(f, "click", "2");
        assertEquals(2, PrefUtils.getClickAction(app));
        pick(f, "long_click", "18"); // pro only, unpaid
        // With no purchase the pro choice is refused: the stored long-click action stays 0 and a
        // toast asks to update to pro.
        assertEquals(0, PrefUtils.getLongClickAction(app));
        assertEquals(app.getString(R.string.update_pro), ShadowToast.getTextOfLatestToast());

        pick(f, "lock_method", "0"); // needs write-settings: the system screen opens, the user grants
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // The grant is made and then RESULT_OK is delivered to the request the pick started, which
        // is what a user returning from the system screen produces; lock method 0 is then stored.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(0, PrefUtils.getLockMethod(app));

        tap(f, "screen_shot_mute");
        // Turning the mute switch on is persisted: a newly opened settings screen shows it
        // checked, and a tap there writes false again.
        assertTrue(PrefUtils.isScreenShotMuteOn(app));
        PreferenceFragment reopened = fragment(open("settings", SettingsActivity.class));
        assertTrue(((SwitchPreference) reopened.findPreference("screen_shot_mute")).isChecked());
        tap(reopened, "screen_shot_mute");
        assertFalse(PrefUtils.isScreenShotMuteOn(app));

        // The switch object is kept so its checked state can be read after each dialog answer.
        SwitchPreference admin = (SwitchPreference) f.findPreference("start_device_admin");
        tap(f, "start_device_admin");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the confirm dialog leaves the switch off.
        idle();
        assertFalse(admin.isChecked());
        tap(f, "start_device_admin");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting starts LockActivity for a result, and LockActivity in turn asks the system to
        // add a device admin.
        Intent lock = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LockActivity.class.getName(), lock.getComponent().getClassName());
        LockActivity l = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
        Intent ask = shadowOf(l).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName receiver = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        // The receiver named in the admin request is marked active in the shadow policy manager
        // before the result arrives, so the app's check of active admins finds it.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(receiver);
        shadowOf(l).receiveResult(ask, Activity.RESULT_OK, null);
        // LockActivity finishes once it has the result.
        assertTrue(l.isFinishing());
        // Only when LockActivity's result reaches the settings screen is the switch turned on.
        shadowOf(a).receiveResult(lock, Activity.RESULT_OK, null);
        assertTrue(admin.isChecked());
        tap(f, "start_device_admin"); // on: removed at once
        // Switching it off removes the admin with no confirm dialog.
        assertFalse(PrefUtils.isDeviceAdminActive(app));
    }

    @Test
    public void gesturePickedBeforeTheStorageGrantIsStoredOnceGranted() {
        PreferenceFragment f = fragment(Robolectric.setupActivity(SettingsActivity.class));
        // The current value is captured so the check below does not depend on any particular
        // default.
        int before = PrefUtils.getClickAction(app);

        pick(f, "click", "2"); // Home, while the storage permission is missing: it is asked for
        // Nothing is stored while the storage request is pending.
        assertEquals(before, PrefUtils.getClickAction(app));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result goes straight to the fragment with request code 1 and result 0, the value of
        // PERMISSION_GRANTED; the pending choice of 2 is then written.
        f.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(2, PrefUtils.getClickAction(app));
        // The summary becomes the label at index 2 of listEntries.
        assertEquals(app.getResources().getStringArray(R.array.listEntries)[2], f.findPreference("click").getSummary().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void openAppGestureIsProAndStoresTheAppChosen() throws Exception {
        owned().add("ios_control_center_premium");
        // Registers a launcher activity labelled Notes so the app's query for launchable apps
        // returns it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.notes";
        info.activityInfo.name = "com.example.notes.Main";
        info.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        PreferenceFragment f = fragment(c.get());

        // Picking value 16 starts the app chooser rather than finishing the choice in the settings
        // screen.
        pick(f, "swipe_up", "16");
        Intent chooser = shadowOf(c.get()).getNextStartedActivity();
        ActivityChooseAppDefault choose = Robolectric.buildActivity(ActivityChooseAppDefault.class, chooser).setup().get();
        // The chooser's list is the first child of its content view, and its ArrayAdapter holds
        // app labels, so the Notes row is found by its label.
        ListView apps = (ListView) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        int notes = ((android.widget.ArrayAdapter<String>) apps.getAdapter()).getPosition("Notes");
        apps.performItemClick(apps, notes, notes);
        assertTrue(choose.isFinishing());
        // Pausing and resuming the settings screen makes it reread what the chooser stored before
        // the summary is checked.
        c.pause().resume();
        assertEquals(16, PrefUtils.getSwipeUpAction(app));
        // The summary is the open string, a space, and the chosen app's label.
        assertEquals(app.getString(R.string.open) + " Notes", f.findPreference("swipe_up").getSummary().toString());
    }

    @Test
    public void controlPanelSettings() {
        grantAll();
        Settings2Activity a = open("control_panel_settings", Settings2Activity.class);
        PreferenceFragment f = fragment(a);

        ((ColorPreference) f.findPreference("color_night_mode")).saveValue(0xFF112233); // the picker's answer
        // The colour is stored as an int under the prefixed COLOR_NIGHT key and reads back
        // unchanged.
        assertEquals(0xFF112233, pref(P + "COLOR_NIGHT"));
        pick(f, "animation_mode", "2");
        assertEquals(2, PrefUtils.getAnimationMode(app));
        pick(f, "background_mode", "1");
        assertEquals(1, PrefUtils.getBackgroundMode(app));
        // Background mode 1 enables the blur entry and disables the custom background entry; mode
        // 2, picked further down, enables the latter.
        assertTrue(f.findPreference("blur_background").isEnabled());
        assertFalse(f.findPreference("set_control_background").isEnabled());

        tap(f, "blur_background");
        Dialog blur = ShadowDialog.getLatestDialog();
        ((SeekBar) blur.findViewById(R.id.seekBar)).setProgress(80);
        blur.cancel();
        // Cancelling the blur dialog discards the moved slider, so the ratio keeps 50.
        assertEquals(50, PrefUtils.getBlurRatio(app));
        tap(f, "blur_background");
        blur = ShadowDialog.getLatestDialog();
        ((SeekBar) blur.findViewById(R.id.seekBar)).setProgress(80);
        ((android.app.AlertDialog) blur).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button commits the slider, so 80 is stored.
        assertEquals(80, PrefUtils.getBlurRatio(app));

        // Each pair is a preference key and the activity class its tap must start.
        String[][] routes = {{"open_app_shortcut", SelectAppsActivity.class.getName()},
                {"rearange_shortcut", CustomizeControl.class.getName()},
                {"music_default", SelectMusicPlayerActivity.class.getName()}};
        for (String[] r : routes) {
            tap(f, r[0]);
            assertEquals(r[1], shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        pick(f, "background_mode", "2");
        tap(f, "set_control_background");
        // With background mode 2 the custom background entry is enabled and opens the image picker
        // screen.
        assertEquals(SelectImageSDActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        tap(f, "show_in_lock_screen");
        assertTrue(PrefUtils.isShowInLockScreen(app));
        // Turning lock-screen display on broadcasts ACTION_SHOW_LOCK_CHANGED with show_lock 1.
        // findFirst().get() throws, failing the test, if no such broadcast was sent.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> PrefUtils.ACTION_SHOW_LOCK_CHANGED.equals(i.getAction())).findFirst().get().getIntExtra("show_lock", 0));
        tap(f, "prevent_camera_issue");
        // The camera switch stores true after one tap.
        assertTrue(PrefUtils.isCameraIssueEnabled(app));
    }

    @Test
    public void touchSettings() {
        grantAll();
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<Settings3Activity> c = Robolectric.buildActivity(Settings3Activity.class).setup();
        PreferenceFragment f = fragment(c.get());

        tap(f, "visible");
        // visible and visible_anim start on, so one tap each turns them off.
        assertFalse(PrefUtils.isVisible(app));
        tap(f, "visible_anim");
        assertFalse(PrefUtils.isAnimEnabled(app));
        ((ColorPreference) f.findPreference("color")).saveValue(0xFF00FF00);
        assertEquals(0xFF00FF00, pref(P + "COLOR"));
        tap(f, "vibrate2");
        android.app.AlertDialog vib = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) vib.findViewById(R.id.seekBar)).setProgress(60);
        vib.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button stores the slider's 60 as the vibrate duration.
        assertEquals(60, PrefUtils.getVibrateDuration(app));
        tap(f, "position");
        assertEquals(WaitingSettingsActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());

        tap(f, "disable");
        c.pause().resume();
        // After a pause and resume, disable is stored. The five other entries are greyed out while
        // disable itself stays enabled so it can be undone.
        assertTrue(PrefUtils.isDisabled(app));
        for (String key : new String[]{"visible", "visible_anim", "color", "vibrate2", "position"}) {
            assertFalse(key, f.findPreference(key).isEnabled());
        }
        assertTrue(f.findPreference("disable").isEnabled());
        PreferenceFragment reopened = fragment(Robolectric.setupActivity(Settings3Activity.class));
        // A newly opened screen reads the stored state, and one tap there clears it.
        assertTrue(((SwitchPreference) reopened.findPreference("disable")).isChecked());
        tap(reopened, "disable");
        assertFalse(PrefUtils.isDisabled(app));
    }

    @Test
    public void permissionsScreenGrantsThenTheWarningGoesAndTheSwitchStartsTheService() {
        ActivityController<MainActivity> c = main();
        View warning = c.get().findViewById(R.id.permission_warning);
        // Before any grant, the main screen shows the permission warning.
        assertEquals(View.VISIBLE, warning.getVisibility());
        warning.performClick();
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        RequestPermissionActivity r = Robolectric.buildActivity(RequestPermissionActivity.class, i).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) r.findViewById(android.R.id.content)).getChildAt(0);
        // The permission screen's content holds exactly two rows: the first opens the system
        // overlay-permission screen, and the second requests storage write at runtime.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(r).getNextStartedActivity().getAction());
        rows.getChildAt(1).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(r).getLastRequestedPermission().requestedPermissions[0]);

        grantAll();
        c.pause().resume();
        // After both grants, resuming the main screen hides the warning.
        assertEquals(View.GONE, warning.getVisibility());
        tap(fragment(c.get()), "home_button"); // now enabled: turns the control center on
        assertTrue(PrefUtils.isHomeButtonEnabled(app));
        assertEquals("com.selsalor.tools.controlcenterOS.service.ControlCenterService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        tap(fragment(c.get()), "home_button"); // and off again: stops it
        assertFalse(PrefUtils.isHomeButtonEnabled(app));
        assertEquals("com.selsalor.tools.controlcenterOS.service.ControlCenterService",
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // a tile asks for one grant by action
        RequestPermissionActivity one = Robolectric.buildActivity(RequestPermissionActivity.class,
                new Intent(MusicActions.INTENT_EXTRA_SETTINGS_PERMISSION)).setup().get();
        // An intent whose action names a single grant opens the system write-settings screen.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(one).getNextStartedActivity().getAction());
    }

    @Test
    public void faqShowsTheAssetPageUnderItsTitle() {
        WebviewActivity w = open("faq", WebviewActivity.class);
        assertEquals(app.getString(R.string.faq), w.getTitle().toString());
        WebView web = (WebView) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
        // The title is the faq string, and the WebView, the content's first child, loads FAQ.html
        // from the app's assets.
        assertEquals("file:///android_asset/FAQ.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void purchasesAnswerUnpaidAndOnlyAPaidStateShowsPro() throws Exception {
        MainActivity m = main().get();
        PreferenceFragment f = fragment(m);
        tap(f, "remove_ads");
        // While unpaid, remove_ads answers with the billing_unavailable toast, and donate_more
        // leaves both entries and a title without (PRO).
        assertEquals(app.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        tap(f, "donate_more");
        assertNotNull(f.findPreference("remove_ads"));
        assertNotNull(f.findPreference("donate_more"));
        assertFalse(m.getSupportActionBar().getTitle().toString().contains("(PRO)"));

        owned().add("ios_control_center_premium");
        // A fresh main screen built after the product is added drops remove_ads and appends "
        // (PRO)" to the app name.
        m = main().get();
        f = fragment(m);
        assertNull(f.findPreference("remove_ads"));
        assertEquals(app.getString(R.string.app_name) + " (PRO)", m.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void reviewSupportAndOtherAppsStartTheirIntents() {
        MainActivity m = main().get();
        PreferenceFragment f = fragment(m);
        tap(f, "review");
        // The review entry opens the market details URI for this app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(m).getNextStartedActivity().getDataString());
        tap(f, "support");
        // The started intent carries the mail intent in EXTRA_INTENT, so SENDTO and the mailto
        // scheme are read from the nested intent.
        Intent mail = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        tap(f, "other_apps_1");
        // This intent is started from the application context, not the activity, so it is read
        // from the application's shadow.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }
}
