package com.selsalor.tools.controlcenterOS.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.compat.h0;
import com.google.android.gms.compat.jm0;
import com.google.android.gms.compat.oj0;
import com.google.android.gms.compat.pj0;
import com.google.android.gms.compat.qj0;
import com.google.android.gms.compat.qo0;
import com.google.android.gms.compat.rj0;
import com.google.android.gms.compat.sj0;
import com.google.android.gms.compat.uj0;
import com.google.android.gms.compat.uq0;
import com.google.android.gms.compat.uv;
import com.google.android.gms.compat.xj0;
import com.google.android.gms.compat.zq0;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.widget.ColorSeekBar;
import com.selsalor.tools.controlcenterOS.widget.SwitchButton;
import com.warkiz.widget.IndicatorSeekBar;

/**
 * Settings for the waiting handle. Each change is written to prefs at once and followed by a qo0.w
 * call with the matching ACTION_UPDATE_ string.
 */
public class WaitingSettingsActivity extends xj0 implements uq0 {
    public Context context;
    public jm0 prefs;
    public uv settingsHelper;
    public FrameLayout container;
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
            btnBack.setOnClickListener(new qj0(this));

            setSupportActionBar(toolbar);
            getSupportActionBar().m(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context = this;
        prefs = qo0.g(this);
        RadioGroup group = findViewById(R.id.rd_group_position);
        IndicatorSeekBar seekBarWidth = findViewById(R.id.seek_bar_width);
        IndicatorSeekBar seekBarHeight = findViewById(R.id.seek_bar_height);
        IndicatorSeekBar seekBarPosition = findViewById(R.id.seek_bar_position);
        ColorSeekBar seekBarColor = findViewById(R.id.seek_bar_color_waiting);
        SwitchButton switchWaitingInvisible = findViewById(R.id.sw_invisible_waiting);
        SwitchButton swVibration = findViewById(R.id.sw_vibration);

        // Type defaults to 2 when unset. A stored value outside 0 to 3 leaves no radio button
        // checked.
        int type = h0.i.d0(prefs, "WAITING_TYPE", 2);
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
        // Attached after the initial check, so restoring the saved type does not fire the listener
        // and write it back.
        group.setOnCheckedChangeListener(new rj0(this));
        seekBarWidth.setMax(100);
        seekBarHeight.setMax(800);

        // Position spans -1000 to 1000, and its default of 0 sits in the middle.
        seekBarPosition.setMax(1000);
        seekBarPosition.setMin(-1000);

        // Progress is restored after the ranges are set, so the saved value is not clamped against
        // the widget's own defaults. Listeners are attached only afterwards.
        seekBarWidth.setProgress(h0.i.d0(prefs, "WAITING_WIDTH", 40));
        seekBarHeight.setProgress(h0.i.d0(prefs, "WAITING_HEIGHT", 350));
        seekBarPosition.setProgress(h0.i.d0(prefs, "WAITING_POSITION", 0));

        seekBarWidth.setOnSeekChangeListener(this);
        seekBarHeight.setOnSeekChangeListener(this);
        seekBarPosition.setOnSeekChangeListener(this);

        seekBarColor.setColor(h0.i.d0(prefs, "WAITING_COLOR", 0x6CFFBC19));
        // The alpha bar has its own key, COLOR_ALPHA, separate from WAITING_COLOR, and defaults to
        // 147.
        seekBarColor.setAlphaBarPosition(h0.i.d0(prefs, "COLOR_ALPHA", 147));
        seekBarColor.setOnColorChangeListener(new oj0(this));

        // Switch states are stored as ints. Only 1 counts as on, so invisible defaults off and
        // vibration on.
        switchWaitingInvisible.setChecked(h0.i.d0(prefs, "WAITING_INVISIBLE", 0) == 1);
        switchWaitingInvisible.setOnCheckedChangeListener(new pj0(this));
        swVibration.setChecked(h0.i.d0(prefs, "WAITING_VIBRATION", 1) == 1);
        swVibration.setOnCheckedChangeListener(new sj0(this));
    }

    /**
     * Width and height are saved here from getProgress. Position is saved only in b.
     */
    @Override
    public void a(IndicatorSeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seek_bar_width:
                h0.i.a1(prefs, "WAITING_WIDTH", seekBar.getProgress());
                qo0.w("ACTION_UPDATE_WIDTH", context);
                break;
            case R.id.seek_bar_height:
                h0.i.a1(prefs, "WAITING_HEIGHT", seekBar.getProgress());
                qo0.w("ACTION_UPDATE_HEIGHT", context);
                break;
        }
    }

    @Override
    public void b(zq0 seekParams) {
        switch (seekParams.a.getId()) {
            case R.id.seek_bar_position:
                // Position is taken from seekParams.b, not from getProgress.
                h0.i.a1(prefs, "WAITING_POSITION", seekParams.b);
                qo0.w("ACTION_UPDATE_POSITION", context);
                break;
        }
    }

    @Override
    public void c(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting delays uj0 until after onResume has returned.
        new Handler().post(new uj0(this));
    }
}
