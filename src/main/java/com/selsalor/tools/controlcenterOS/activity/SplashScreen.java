/*
 * Splash screen that runs one-time preference setup and then hands over to MainActivity. onCreate
 * goes full-screen and starts the shimmer animation. On the first run, detected by a stored
 * marker, it repairs the control and tool icon settings and may reset the locale and recreate
 * itself. After that it posts launchMainActivity 500 ms later. onDestroy cancels that post, so a
 * destroyed or recreated instance does not launch a second time.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.compat.ActivityRecreationHelper;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.LocaleChangerHolder;
import com.google.android.gms.compat.MusicActions;
import com.google.android.gms.compat.PlayerSettings;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.control.MyApplication;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.Locale;

public class SplashScreen extends Activity {

    private Handler handler;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleChangerHolder.instance before any resources are resolved, so the screen
        // uses the app's chosen locale.
        super.attachBaseContext(LocaleChangerHolder.instance.wrapContext(newBase));
    }

    /**
     * Finishes the splash so it does not remain in the back stack behind MainActivity. The slide
     * animations are applied before finish.
     */
    private void launchMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit);
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        // Requests a 32-bit RGBA window surface once the window exists.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            setContentView(R.layout.activity_splashscreen);
            handler = new Handler();
            PlayerSettings preferences = DragHelper.getPrefs(this);

            ShimmerLayout shimmerLayout = findViewById(R.id.shimmer_text);
            shimmerLayout.startShimmerAnimation();

            // The marker is stored only after the fixes run. On a first run the stored value
            // defaults to 0, which is not 91, so the fixes run and 91 is saved. Later launches
            // read 91 and skip this block.
            if (ControlSettings.getIntSetting(preferences, MusicActions.LOAD_DATA_FIRST_TIME,
                    0) != 0x5b) { // 0x5b = 91
                ControlSettings.fixControlIcons(preferences);
                ControlSettings.fixToolIcons(preferences);
                ControlSettings.setIntSetting(preferences, MusicActions.LOAD_DATA_FIRST_TIME,
                        0x5b); // 0x5b = 91
                // "English" is also the default when no language is stored, so a fresh install
                // takes this branch.
                String name = ControlSettings.getStringSetting(preferences,
                        MusicActions.LOCAL_VALUE_LANGUAGE, "English");
                if (name.equals("English")) {
                    // Index 0 of the list that MyApplication builds is used as the default locale.
                    // recreate rebuilds this activity with that locale; because the marker was
                    // already saved, the new instance skips this block.
                    Locale defLocale = MyApplication.supportedLocales.get(0);
                    LocaleChangerHolder.instance.changeLocale(defLocale);
                    ActivityRecreationHelper.recreate(this, true);
                }
            }
            handler.postDelayed(this::launchMainActivity, 500);
        }catch (Exception e){
            // A failed setup still hands over to the main screen instead of staying here.
            launchMainActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed launch, for example when recreate destroys this instance
        // before its 500 ms timer fires.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
