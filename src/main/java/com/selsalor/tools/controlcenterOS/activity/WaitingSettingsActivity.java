/*
 * A settings screen for the waiting handle's type, size, position, color, visibility and
 * vibration. onCreate reads each stored value with a default, shows it in its control and only
 * then attaches the listener. Setting the initial state therefore does not call those listeners.
 * Width and height are written when a drag ends and position on every seek step, while the other
 * controls write on each change. An AdView banner is rebuilt in the ad container on each resume
 * and destroyed with the activity.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.PlayerSettings;
import com.google.android.gms.compat.PopupAdActivity;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.widget.ColorSeekBar;
import com.selsalor.tools.controlcenterOS.widget.SwitchButton;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

/**
 * Settings for the waiting handle. Each change is written to prefs at once and followed by a
 * broadcast with the matching ACTION_UPDATE_ string.
 */
public class WaitingSettingsActivity extends PopupAdActivity implements OnSeekChangeListener {
    public Context context;
    public PlayerSettings prefs;
    public AdView settingsHelper;
    public FrameLayout container;
    /**
     * Not read or written anywhere in this class.
     */
    public boolean pendingChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_settings);
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView titleView = toolbar.findViewById(R.id.toolbar_title);
            TextView btnBack = toolbar.findViewById(R.id.toolbar_btn_back);
            titleView.setText(getResources().getString(R.string.control_setting_handle));
            btnBack.setText(getResources().getString(R.string.activity_settings));
            btnBack.setOnClickListener(v -> onBackPressed());

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context = this;
        prefs = DragHelper.getPrefs(this);
        RadioGroup group = findViewById(R.id.rd_group_position);
        IndicatorSeekBar seekBarWidth = findViewById(R.id.seek_bar_width);
        IndicatorSeekBar seekBarHeight = findViewById(R.id.seek_bar_height);
        IndicatorSeekBar seekBarPosition = findViewById(R.id.seek_bar_position);
        ColorSeekBar seekBarColor = findViewById(R.id.seek_bar_color_waiting);
        SwitchButton switchWaitingInvisible = findViewById(R.id.sw_invisible_waiting);
        SwitchButton swVibration = findViewById(R.id.sw_vibration);

        // Type defaults to 0 when unset, as the service reads it. A stored value outside 0 to 3
        // leaves no radio button checked.
        int type = ControlSettings.getIntSetting(prefs, "WAITING_TYPE", 0);
        // Each stored type 0 to 3 checks the radio button with the matching id.
        switch (type) {
            case 0:
                ((RadioButton) findViewById(R.id.rd_0)).setChecked(true);
                break;
            case 1:
                ((RadioButton) findViewById(R.id.rd_1)).setChecked(true);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.rd_2)).setChecked(true);
                break;
            case 3:
                ((RadioButton) findViewById(R.id.rd_3)).setChecked(true);
                break;
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // Ids other than rd_1, rd_2 and rd_3 map to type 0. For example, checking rd_2 stores
            // 2.
            int checkedType = checkedId == R.id.rd_1 ? 1 : checkedId == R.id.rd_2 ? 2 : checkedId == R.id.rd_3 ? 3 : 0;
            ControlSettings.setIntSetting(prefs, "WAITING_TYPE", checkedType);
            DragHelper.sendBroadcastAction("ACTION_UPDATE_TYPE", context);
        });
        seekBarWidth.setMax(100);
        // Width runs up to 100 and height up to 800. Their stored defaults are 40 and 350.
        seekBarHeight.setMax(800);

        seekBarPosition.setMax(1000);
        // Position is a signed offset from -1000 to 1000, with 0 as the default.
        seekBarPosition.setMin(-1000);

        seekBarWidth.setProgress(ControlSettings.getIntSetting(prefs, "WAITING_WIDTH", 40));
        seekBarHeight.setProgress(ControlSettings.getIntSetting(prefs, "WAITING_HEIGHT", 350));
        // The ranges above are set before the stored values are applied.
        seekBarPosition.setProgress(ControlSettings.getIntSetting(prefs, "WAITING_POSITION", 0));

        seekBarWidth.setOnSeekChangeListener(this);
        seekBarHeight.setOnSeekChangeListener(this);
        seekBarPosition.setOnSeekChangeListener(this);

        seekBarColor.setColor(ControlSettings.getIntSetting(prefs, "WAITING_COLOR", 0x6CFFBC19));
        // The alpha bar position is stored separately from the color itself, with 147 as its
        // default.
        seekBarColor.setAlphaBarPosition(ControlSettings.getIntSetting(prefs, "COLOR_ALPHA", 147));
        seekBarColor.setOnColorChangeListener((colorBarPosition, alphaBarPosition, color) -> {
            ControlSettings.setIntSetting(prefs, "WAITING_COLOR", color);
            // Both values are written before the single ACTION_UPDATE_COLOR broadcast, so a
            // receiver sees them together.
            ControlSettings.setIntSetting(prefs, "COLOR_ALPHA", alphaBarPosition);
            DragHelper.sendBroadcastAction("ACTION_UPDATE_COLOR", context);
        });

        // Stored as 1 or 0. Any value other than 1 shows as off, and invisibility defaults to off.
        switchWaitingInvisible.setChecked(ControlSettings.getIntSetting(prefs, "WAITING_INVISIBLE", 0) == 1);
        switchWaitingInvisible.setOnCheckedChangeListener((button, checked) -> {
            ControlSettings.setIntSetting(prefs, "WAITING_INVISIBLE", checked ? 1 : 0);
            DragHelper.sendBroadcastAction("ACTION_UPDATE_INVISIBLE", context);
        });
        // Vibration defaults to 1, so it shows as on until the user turns it off.
        swVibration.setChecked(ControlSettings.getIntSetting(prefs, "WAITING_VIBRATION", 1) == 1);
        swVibration.setOnCheckedChangeListener((button, checked) -> {
            ControlSettings.setIntSetting(prefs, "WAITING_VIBRATION", checked ? 1 : 0);
            DragHelper.sendBroadcastAction("ACTION_UPDATE_VIBRATION", context);
        });
    }

    /**
     * Width and height are saved here from getProgress. Position is saved only in onSeeking.
     */
    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        // The position bar also reaches here, but no case matches it, so nothing is written.
        switch (seekBar.getId()) {
            case R.id.seek_bar_width:
                ControlSettings.setIntSetting(prefs, "WAITING_WIDTH", seekBar.getProgress());
                DragHelper.sendBroadcastAction("ACTION_UPDATE_WIDTH", context);
                break;
            case R.id.seek_bar_height:
                ControlSettings.setIntSetting(prefs, "WAITING_HEIGHT", seekBar.getProgress());
                DragHelper.sendBroadcastAction("ACTION_UPDATE_HEIGHT", context);
                break;
        }
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // Width and height also fire onSeeking, but only position is handled here, so dragging
        // them sends nothing until release.
        switch (seekParams.seekBar.getId()) {
            case R.id.seek_bar_position:
                // Position is taken from seekParams.progress, not from getProgress.
                ControlSettings.setIntSetting(prefs, "WAITING_POSITION", seekParams.progress);
                DragHelper.sendBroadcastAction("ACTION_UPDATE_POSITION", context);
                break;
        }
    }

    /**
     * Required by OnSeekChangeListener. Nothing needs doing when a drag starts.
     */
    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting delays the banner load until after onResume has returned.
        new Handler().post(() -> {
            try {
                container = findViewById(R.id.ad_container);
                // The previous banner is destroyed before a new one is created. Each resume
                // therefore leaves a single live AdView.
                if (settingsHelper != null) settingsHelper.destroy();
                settingsHelper = new AdView(this);
                // Clears the container so the destroyed banner's view is not left beside the new
                // one.
                container.removeAllViews();
                container.addView(settingsHelper);
                settingsHelper.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                // Ad failures, including a missing container, are printed and ignored so settings
                // stay usable.
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Null when no resume ever ran the posted banner code.
        if (settingsHelper != null) settingsHelper.destroy();
        super.onDestroy();
    }
}
