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

import com.google.android.gms.compat.dh0;
import com.google.android.gms.compat.eh0;
import com.google.android.gms.compat.gh0;
import com.google.android.gms.compat.h0;
import com.google.android.gms.compat.jm0;
import com.google.android.gms.compat.qo0;
import com.google.android.gms.compat.rh0;
import com.google.android.gms.compat.uq0;
import com.google.android.gms.compat.uv;
import com.google.android.gms.compat.xj0;
import com.google.android.gms.compat.zq0;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.dpreference.PreferenceProvider;
import com.warkiz.widget.IndicatorSeekBar;

/**
 * Settings screen for the background type and blur amount. The activity registers itself as the
 * blur seek bar's change listener, and only a() does any work.
 */
public class BackgroundSettingsActivity extends xj0 implements uq0 {

    public Context context;
    public jm0 preferences;
    public FrameLayout bannerContainer;
    public uv adView;
    public boolean isReady = false;

    @Override
    public void a(IndicatorSeekBar indicatorSeekBar) {
        if (indicatorSeekBar.getId() == R.id.seek_bar_blur) {
            h0.i.a1(preferences, "BACKGROUND_BLUR_VALUE", indicatorSeekBar.getProgress());
            jm0 prefs = preferences;
            // The blur seek bar runs from 0 to 50, so the stored float runs from 0 to 0.25. The
            // default progress of 15 gives 0.075.
            float blurValue = indicatorSeekBar.getProgress() * 0.005F;
            // When preferences is null the float is not written, but the qo0.w call below still
            // runs.
            if (prefs != null) {
                // Also store the scaled blur value as a float through the preference provider
                try {
                    // Any exception from the provider write is swallowed, so a failed write does
                    // not stop the qo0.w call.
                    Context prefContext = prefs.a;
                    Uri uri = PreferenceProvider.buildUri("com.example.data.controlcenter.pref",
                            "BACKGROUND_BLUR_VALUE_SPECIAL", 5);
                    ContentValues values = new ContentValues();
                    values.put("key", "BACKGROUND_BLUR_VALUE_SPECIAL");
                    values.put("value", Float.valueOf(blurValue));
                    prefContext.getContentResolver().update(uri, values, null, null);
                } catch (Exception e) {
                }
            }
            qo0.w("ACTION_UPDATE_BG_BLUR", context);
        }
    }

    /**
     * Left empty on purpose. Only a() reacts to the seek bar.
     */
    @Override
    public void b(zq0 seekParams) {

    }

    @Override
    public void c(IndicatorSeekBar indicatorSeekBar) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_settings);


        // A missing toolbar view or action bar only logs the error. The activity still builds the
        // rest of the screen.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            TextView toolbarBtnBack = toolbar.findViewById(R.id.toolbar_btn_back);
            toolbarTitle.setText(getResources().getString(R.string.control_setting_background));
            toolbarBtnBack.setText(getResources().getString(R.string.activity_settings));
            toolbarBtnBack.setOnClickListener(new gh0(this));

            setSupportActionBar(toolbar);
            getSupportActionBar().m(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These fields must be set before the seek bar listener is registered, because a() reads
        // both of them.
        context = this;
        preferences = qo0.g(context);


        RadioGroup radioGroup = findViewById(R.id.rd_group_position);

        IndicatorSeekBar seekBar = findViewById(R.id.seek_bar_blur);
        LinearLayout seekBarContainer = findViewById(R.id.seek_blur_root);
        TextView btnChooseGallery = findViewById(R.id.gallery_button);

        // Stored types 0 to 4 map to rd_0 to rd_4. Only type 2 hides the blur row, and only type 4
        // shows the gallery button and attaches its click listener here. Any other value checks no
        // button and leaves the layout's own visibility.
        int pos = h0.i.d0(preferences, "BACKGROUND_TYPE", 0);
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

                btnChooseGallery.setOnClickListener(new eh0(this));

                break;
            }
        }

        radioGroup.setOnCheckedChangeListener(new dh0(this, seekBarContainer, btnChooseGallery));

        seekBar.setMax(50f);
        seekBar.setProgress(h0.i.d0(preferences, "BACKGROUND_BLUR_VALUE", 15));
        // The listener is registered last, after the stored progress is applied and the fields are
        // assigned.
        seekBar.setOnSeekChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is created on the main thread, so rh0 runs after onResume returns.
        new Handler().post(new rh0(this));
    }


    /**
     * Starts the activity in a new task with SINGLE_TOP. Only ActivityNotFoundException is caught,
     * and it shows a toast instead of crashing.
     */
    public void openActivity(Class<?> activityClass) {
        try {
            Intent intent = new Intent(context, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, getString(R.string.application_not_found), Toast.LENGTH_LONG).show();
        }
    }

}
