/*
 * Launches the app as the launcher would, following the splash screen until it hands over to
 * another activity, then builds that activity and reports what it shows. The loop relaunches the
 * splash each time it restarts itself and remembers the last non-splash intent it started.
 * MainActivity is then built from that intent; its action bar title, its preference tree and the
 * permission warning's visibility are printed, and its whole window is drawn into a PNG file.
 * Launch and inspection of started intents go through AppStartTest's helpers.
 */
package com.selsalor.tools.controlcenterOS;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.View;

import com.selsalor.tools.controlcenterOS.activity.MainActivity;
import com.selsalor.tools.controlcenterOS.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does, under Robolectric: SplashScreen hands over to MainActivity,
 * whose titles are printed and whose screen is written to target/main-screen.png. Not part of the
 * test suite: run it with mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = AppStartTest.launcherIntent(), next = null;
        while (launch != null) { // the first launch restarts the splash once, in the language it applied
            ActivityController<SplashScreen> splash = AppStartTest.launch(launch);
            // 500 ms of looper time lets the splash run its delayed handover before the started
            // intents are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            launch = null;
            // A started SplashScreen intent means another round; any other intent is kept as the
            // screen to open next, the last one winning.
            for (Intent i : AppStartTest.started()) {
                if (i.getComponent().getClassName().equals(SplashScreen.class.getName())) launch = i;
                else next = i;
            }
            // The old splash is taken through pause, stop and destroy before any relaunch, so only
            // one is alive at a time.
            splash.pause().stop().destroy();
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        PreferenceFragment home = (PreferenceFragment) main.getFragmentManager().findFragmentById(R.id.main_container);
        print(home.getPreferenceScreen(), "");
        boolean warning = main.findViewById(R.id.permission_warning).getVisibility() == View.VISIBLE;
        System.out.println("Permission warning: " + (warning ? "shown: " + main.getString(R.string.permission_warning) : "hidden"));

        View decor = main.getWindow().getDecorView();
        // The bitmap matches the laid-out window; with the 360x640 dp xhdpi qualifiers (2 px per
        // dp) that is 720x1280 px.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/main-screen.png").getAbsoluteFile();
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    /**
     * Prints the tree depth first, indenting two spaces per level and adding the summary only when
     * it is not null.
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            System.out.println(indent + "- " + p.getTitle() + (p.getSummary() != null ? ": " + p.getSummary() : ""));
            if (p instanceof PreferenceGroup) print((PreferenceGroup) p, indent + "  ");
        }
    }
}
