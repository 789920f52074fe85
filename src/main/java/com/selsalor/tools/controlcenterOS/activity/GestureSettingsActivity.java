/*
 * Lets the user choose which action each of four gestures triggers: swipe, click, double click and
 * long click. onCreate reads each stored choice from the prefs and shows its name from the
 * action_value array. Swipe defaults to index 1 and the other gestures to 0. Tapping a gesture row
 * opens GestureDialogFragment preset to the current index; a new pick is stored, shown in the
 * row's label and announced by a GESTURE_ACTION_UPDATE broadcast. onResume loads a banner ad and
 * shows it once it has loaded, unless the app is pro.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.GestureDialogFragment;
import com.google.android.gms.compat.PlayerSettings;
import com.google.android.gms.compat.PopupAdActivity;
import com.selsalor.tools.controlcenterOS.R;

public class GestureSettingsActivity extends PopupAdActivity implements View.OnClickListener {

    private Context context;
    /**
     * Each stored gesture setting is used as an index into this array, so it must stay within the
     * array's bounds or the setText calls that read it will throw.
     */
    private CharSequence[] actionNames;

    private TextView swipeText, clickText, doubleClickText, longClickText;

    PlayerSettings settings;
    boolean adLoaded = false;
    AdView adView;

    /**
     * The stored index goes to the dialog as "position_action" so the dialog can mark the current
     * choice. The lambda captures that index and the gesture number, so the callback can compare
     * against the value from when the dialog opened and knows which setting to write.
     */
    private void showActionDialog(int item, final int gestureId) {
        FragmentManager fm = this.getFragmentManager();
        GestureDialogFragment dialogFragment = new GestureDialogFragment();
        Bundle args = new Bundle();
        args.putInt("position_action", item);
        dialogFragment.setArguments(args);
        dialogFragment.clickListener = (dialog, position) ->
                onActionSelected(item, gestureId, dialog, position);
        dialogFragment.show(fm, "Local_dialog");
    }

    // gestureId: 1 swipe, 2 click, 3 double click, 4 long click
    private void onActionSelected(int item, int gestureId, DialogInterface dialog, int position) {
        // Re-picking the current action stores nothing, leaves the label as is and skips the
        // broadcast.
        if (item == position) {
            return;
        }

        // Example: the click row stores 0 and the user picks 2. Then GESTURE_CLICK becomes 2, the
        // click label shows actionNames[2], and listeners are told to reload. A gestureId outside
        // 1 to 4 matches no case and changes nothing.
        switch (gestureId) {
            case 1:
                ControlSettings.setIntSetting(settings, "GESTURE_SWIPE", position);
                swipeText.setText(actionNames[position]);
                DragHelper.sendBroadcastAction("GESTURE_ACTION_UPDATE", context);
                break;
            case 3:
                ControlSettings.setIntSetting(settings, "GESTURE_DOUBLE_CLICK", position);
                doubleClickText.setText(actionNames[position]);
                DragHelper.sendBroadcastAction("GESTURE_ACTION_UPDATE", context);
                break;
            case 4:
                ControlSettings.setIntSetting(settings, "GESTURE_LONG_CLICK", position);
                longClickText.setText(actionNames[position]);
                DragHelper.sendBroadcastAction("GESTURE_ACTION_UPDATE", context);
                break;
            case 2:
                ControlSettings.setIntSetting(settings, "GESTURE_CLICK", position);
                clickText.setText(actionNames[position]);
                DragHelper.sendBroadcastAction("GESTURE_ACTION_UPDATE", context);
                break;
        }
    }

    /**
     * Handles taps on the toolbar's back label and behaves like the system back key.
     */
    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_settings);
        // Any failure while setting up the toolbar, such as a missing view or a null action bar,
        // is only printed, so the rest of the screen still gets built.
        try {
            Toolbar toolbarSupport = (Toolbar) findViewById(R.id.toolbar);
            TextView tvTitleToolbar = (TextView) toolbarSupport.findViewById(R.id.toolbar_title);
            TextView tvBack = (TextView) toolbarSupport.findViewById(R.id.toolbar_btn_back);
            tvTitleToolbar.setText(getResources().getString(R.string.control_setting_gesture));
            tvBack.setText(getResources().getString(R.string.activity_settings));
            tvBack.setOnClickListener(v -> onBackClick(v));
            setSupportActionBar(toolbarSupport);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception ever) {
            ever.printStackTrace();
        }
        // Both fields must be set before any row can be tapped, because onActionSelected uses them
        // to write settings and send the broadcast.
        context = this;
        settings = DragHelper.getPrefs(context);

        LinearLayout swipeLayout = (LinearLayout) findViewById(R.id.gesture_1);
        LinearLayout clickLayout = (LinearLayout) findViewById(R.id.gesture_2);
        LinearLayout doubleClickLayout = (LinearLayout) findViewById(R.id.gesture_3);
        LinearLayout longClickLayout = (LinearLayout) findViewById(R.id.gesture_4);

        swipeText = (TextView) findViewById(R.id.tv_gesture_1);
        clickText = (TextView) findViewById(R.id.tv_gesture_2);
        doubleClickText = (TextView) findViewById(R.id.tv_gesture_3);
        longClickText = (TextView) findViewById(R.id.tv_gesture_4);

        swipeLayout.setOnClickListener(this);
        clickLayout.setOnClickListener(this);
        doubleClickLayout.setOnClickListener(this);
        longClickLayout.setOnClickListener(this);

        // These defaults must match the ones in onClick, so the dialog preselects the same action
        // the label shows when nothing is stored yet.
        actionNames = getResources().getStringArray(R.array.action_value);
        int swipe = ControlSettings.getIntSetting(settings, "GESTURE_SWIPE", 1);
        int click = ControlSettings.getIntSetting(settings, "GESTURE_CLICK", 0);
        int doubleClick = ControlSettings.getIntSetting(settings, "GESTURE_DOUBLE_CLICK", 0);
        int longClick = ControlSettings.getIntSetting(settings, "GESTURE_LONG_CLICK", 0);

        swipeText.setText(actionNames[swipe]);
        clickText.setText(actionNames[click]);
        doubleClickText.setText(actionNames[doubleClick]);
        longClickText.setText(actionNames[longClick]);
    }

    @Override
    public void onClick(View v) {
        // Maps each row to gesture numbers 1 to 4, the same numbering onActionSelected uses. The
        // setting is read again on every tap, so the dialog starts from the latest saved choice.
        switch (v.getId()) {
            case R.id.gesture_1:
                showActionDialog(ControlSettings.getIntSetting(settings, "GESTURE_SWIPE", 1), 1);
                break;
            case R.id.gesture_2:
                showActionDialog(ControlSettings.getIntSetting(settings, "GESTURE_CLICK", 0), 2);
                break;
            case R.id.gesture_3:
                showActionDialog(ControlSettings.getIntSetting(settings, "GESTURE_DOUBLE_CLICK", 0), 3);
                break;
            case R.id.gesture_4:
                showActionDialog(ControlSettings.getIntSetting(settings, "GESTURE_LONG_CLICK", 0), 4);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The ad setup is posted to run after the current message is handled. onResume runs on the
        // UI thread, so this Handler is bound to that thread's looper. Every resume attaches a new
        // listener and sends a new ad request.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    adView = (AdView) findViewById(R.id.adView);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adLoaded = true;
                            // The view is made visible only from this load callback, and only when
                            // the app is not pro.
                            if (!DragHelper.isProVersion(settings)) {
                                if (adView != null) {
                                    if (adLoaded) {
                                        adView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                        }
                    });
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
