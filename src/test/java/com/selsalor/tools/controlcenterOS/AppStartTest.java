/*
 * Robolectric tests of opening the app from the launcher. On the first start, SplashScreen runs
 * its one-time setup, finishes and restarts itself; the restarted splash then opens MainActivity
 * after 500 ms, and MainActivity shows its settings entries and a permission warning. The second
 * test empties the static locale list so that first-launch setup fails, then checks that the
 * splash still opens MainActivity directly. It restores the list afterwards because later tests
 * share it.
 */
package com.selsalor.tools.controlcenterOS;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;

import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.MusicActions;
import com.selsalor.tools.controlcenterOS.activity.MainActivity;
import com.selsalor.tools.controlcenterOS.activity.SplashScreen;
import com.selsalor.tools.controlcenterOS.control.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Issue 5: opening the app from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static ActivityController<SplashScreen> launch(Intent i) {
        // setup() runs create, start, postCreate, resume and visible, so the splash is drawn and
        // its shimmer can start.
        return Robolectric.buildActivity(SplashScreen.class, i).setup();
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
    }

    /** The activities started since the last call, latest first. */
    static List<Intent> started() {
        List<Intent> all = new ArrayList<>();
        // Each getNextStartedActivity call removes the intent it returns, so started() empties the
        // queue and the next call sees only activities started after it.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) all.add(i);
        return all;
    }

    @Test
    public void splashRunsFirstLaunchOnceThenOpensMainWithItsEntriesAndWarning() {
        ActivityController<SplashScreen> first = launch(launcherIntent());
        // The shimmer view's isAnimationStarted field is read by reflection.
        assertTrue((Boolean) ReflectionHelpers.getField(first.get().findViewById(R.id.shimmer_text), "isAnimationStarted"));
        // First launch: the data fix runs, English is applied and the splash restarts itself.
        assertEquals(0x5b, ControlSettings.getIntSetting(DragHelper.getPrefs(app), MusicActions.LOAD_DATA_FIRST_TIME, 0));
        // The restart intent is picked out by class name; get() throws, failing the test, if the
        // splash did not restart itself.
        Intent again = started().stream().filter(i -> i.getComponent().getClassName().equals(SplashScreen.class.getName()))
                .findFirst().get();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();

        // The restarted splash (not made visible, so its shimmer does not run the clock on).
        ActivityController<SplashScreen> second = Robolectric.buildActivity(SplashScreen.class, again)
                .create().start().postCreate(null).resume();
        // Idling 499 ms and then 1 ms more fixes the delay at exactly 500 ms: nothing may start
        // after the first step, and MainActivity must start after the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(started().isEmpty()); // no second restart, and the delay is still running
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent main = started().get(0);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(second.get().isFinishing());

        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Runs posted work so the preference fragment is attached before findFragmentById.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment f = (PreferenceFragment) m.getFragmentManager().findFragmentById(R.id.main_container);
        for (String key : new String[]{"home_button", "settings", "touch_settings", "control_panel_settings",
                "permission_settings", "faq", "review", "support", "remove_ads", "donate_more", "other_apps_1"}) {
            // The key doubles as the failure message, naming which entry is missing.
            assertNotNull(key, f.findPreference(key));
        }
        // The test grants neither overlay nor storage permission, so the warning shows and the
        // home-button row stays disabled.
        assertEquals(View.VISIBLE, m.findViewById(R.id.permission_warning).getVisibility());
        assertFalse(f.findPreference("home_button").isEnabled());
    }

    @Test
    public void splashOpensMainEvenWhenTheFirstLaunchSetupFails() {
        // supportedLocales is a shared static, so it is copied here and restored in finally even
        // when an assertion fails.
        List<Locale> locales = new ArrayList<>(MyApplication.supportedLocales);
        MyApplication.supportedLocales.clear(); // no locale to apply on the first launch
        try {
            ActivityController<SplashScreen> splash = launch(launcherIntent());
            // The splash does not restart itself: MainActivity is the first activity started.
            assertEquals(MainActivity.class.getName(), started().get(0).getComponent().getClassName());
            assertTrue(splash.get().isFinishing());
        } finally {
            MyApplication.supportedLocales.addAll(locales);
        }
    }
}
