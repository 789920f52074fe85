/*
 * Lets the user pick one of five background types and a blur strength for the control panel,
 * saving each choice in the shared settings and then broadcasting an update action. onCreate reads
 * the stored type, checks the matching radio button and shows or hides the blur slider and the
 * gallery button. It then wires the radio group and the seek bar, which write their values back.
 * The blur is saved only when a drag ends, as an int and, when settings are available, as a scaled
 * float. A banner ad is rebuilt after each resume and destroyed with the activity.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.PlayerSettings;
import com.google.android.gms.compat.PopupAdActivity;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.dpreference.PreferenceProvider;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * Settings screen for the background type and blur amount. The activity registers itself as the
 * blur seek bar's change listener, and only onStopTrackingTouch does any work.
 */
public class BackgroundSettingsActivity extends PopupAdActivity implements OnSeekChangeListener {

    public Context context;
    public PlayerSettings preferences;
    public FrameLayout bannerContainer;
    public AdView adView;
    public boolean isReady = false;

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
        if (indicatorSeekBar.getId() == R.id.seek_bar_blur) {
            // The raw progress stored here is what onCreate reads back as the slider's starting
            // position.
            ControlSettings.setIntSetting(preferences, "BACKGROUND_BLUR_VALUE", indicatorSeekBar.getProgress());
            PlayerSettings prefs = preferences;
            // The progress range is 0–50 (set in onCreate), so the float runs from 0.0 to 0.25;
            // for example, progress 15 gives 15 × 0.005 = 0.075.
            float blurValue = indicatorSeekBar.getProgress() * 0.005F;
            // When preferences is null the float is not written, but the broadcast below still
            // runs.
            if (prefs != null) {
                // Also store the scaled blur value as a float through the preference provider
                try {
                    // Any exception from the provider write is swallowed, so a failed write does
                    // not stop the broadcast.
                    Context prefContext = prefs.context;
                    // The float goes through PreferenceProvider by a ContentResolver update, not
                    // through ControlSettings like the int above.
                    Uri uri = PreferenceProvider.buildUri(prefs.prefsName,
                            "BACKGROUND_BLUR_VALUE_SPECIAL", 5);
                    ContentValues values = new ContentValues();
                    values.put("key", "BACKGROUND_BLUR_VALUE_SPECIAL");
                    values.put("value", Float.valueOf(blurValue));
                    prefContext.getContentResolver().update(uri, values, null, null);
                } catch (Exception e) {
                }
            }
            // Uses the context field set in onCreate, so this listener must not fire before
            // onCreate has assigned it.
            DragHelper.sendBroadcastAction("ACTION_UPDATE_BG_BLUR", context);
        }
    }

    /**
     * Left empty on purpose. Only onStopTrackingTouch reacts to the seek bar.
     */
    @Override
    public void onSeeking(SeekParams seekParams) {

    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_settings);


        // A missing toolbar view or a null action bar is only logged, and the rest of onCreate
        // still runs.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            TextView toolbarBtnBack = toolbar.findViewById(R.id.toolbar_btn_back);
            toolbarTitle.setText(getResources().getString(R.string.control_setting_background));
            toolbarBtnBack.setText(getResources().getString(R.string.activity_settings));
            // The back label shows the settings screen's title, and tapping it behaves like the
            // system back button.
            toolbarBtnBack.setOnClickListener(v -> onBackPressed());

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These fields must be set before the seek bar listener is registered, because onStopTrackingTouch reads
        // both of them.
        context = this;
        preferences = DragHelper.getPrefs(context);


        RadioGroup radioGroup = findViewById(R.id.rd_group_position);

        IndicatorSeekBar seekBar = findViewById(R.id.seek_bar_blur);
        LinearLayout seekBarContainer = findViewById(R.id.seek_blur_root);
        TextView btnChooseGallery = findViewById(R.id.gallery_button);

        // The type defaults to 0. A stored value outside 0–4 matches no case, so no button is
        // checked and both views keep their layout visibility.
        int pos = ControlSettings.getIntSetting(preferences, "BACKGROUND_TYPE", 0);
        // Type 2 is the only type that hides the blur slider, and type 4 is the only type that
        // shows the gallery button.
        switch (pos) {
            case 0: {
                ((RadioButton) findViewById(R.id.rd_0)).setChecked(true);
                seekBarContainer.setVisibility(View.VISIBLE);
                btnChooseGallery.setVisibility(View.GONE);

                break;
            }
            case 1: {
                ((RadioButton) findViewById(R.id.rd_1)).setChecked(true);
                seekBarContainer.setVisibility(View.VISIBLE);
                btnChooseGallery.setVisibility(View.GONE);

                break;
            }
            case 2: {
                ((RadioButton) findViewById(R.id.rd_2)).setChecked(true);
                seekBarContainer.setVisibility(View.GONE);
                btnChooseGallery.setVisibility(View.GONE);


                break;
            }
            case 3: {
                ((RadioButton) findViewById(R.id.rd_3)).setChecked(true);
                seekBarContainer.setVisibility(View.VISIBLE);
                btnChooseGallery.setVisibility(View.GONE);

                break;
            }
            case 4: {
                ((RadioButton) findViewById(R.id.rd_4)).setChecked(true);
                seekBarContainer.setVisibility(View.VISIBLE);
                btnChooseGallery.setVisibility(View.VISIBLE);

                // Only type 4 gets a click listener at start-up. For the other types the gallery
                // button stays hidden and has no listener.
                btnChooseGallery.setOnClickListener(v -> openActivity(SelectImageSDActivity.class));

                break;
            }
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Maps the checked id back to a type number. rd_0, and any id not listed (such as -1
            // when the group is cleared), gives 0.
            int type = checkedId == R.id.rd_1 ? 1 : checkedId == R.id.rd_2 ? 2 : checkedId == R.id.rd_3 ? 3 : checkedId == R.id.rd_4 ? 4 : 0;
            ControlSettings.setIntSetting(preferences, "BACKGROUND_TYPE", type);
            // Applies the same visibility rules as the start-up switch, so the screen looks the
            // same after it is reopened.
            seekBarContainer.setVisibility(type == 2 ? View.GONE : View.VISIBLE);
            btnChooseGallery.setVisibility(type == 4 ? View.VISIBLE : View.GONE);
            // The listener is cleared for types other than 4, so a hidden button cannot open the
            // image picker.
            btnChooseGallery.setOnClickListener(type == 4 ? v -> openActivity(SelectImageSDActivity.class) : null);
            DragHelper.sendBroadcastAction("ACTION_UPDATE_BG_TYPE", context);
        });

        // Sets the range that the 0.005 scaling in onStopTrackingTouch relies on.
        seekBar.setMax(50f);
        // The progress is set before this activity is registered as the listener, so the initial
        // position writes nothing. It defaults to 15 when nothing is stored.
        seekBar.setProgress(ControlSettings.getIntSetting(preferences, "BACKGROUND_BLUR_VALUE", 15));
        seekBar.setOnSeekChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is created on the main thread, so the banner load runs after onResume returns.
        new Handler().post(() -> {
            try {
                bannerContainer = findViewById(R.id.ad_container);
                // The previous banner is destroyed before it is replaced, so repeated resumes
                // leave only one live AdView.
                if (adView != null) adView.destroy();
                adView = new AdView(this);
                // Removes the old view before the new one is added, so the container holds a
                // single banner.
                bannerContainer.removeAllViews();
                bannerContainer.addView(adView);
                adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before super.onDestroy so that it is released while the activity
        // still exists.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }


    public void openActivity(Class<?> activityClass) {
        try {
            Intent intent = new Intent(context, activityClass);
            // SINGLE_TOP reuses the target activity if it is already on top instead of stacking a
            // second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, getString(R.string.application_not_found), Toast.LENGTH_LONG).show();
        }
    }

}
