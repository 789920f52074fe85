/*
 * Shows six screen-timeout buttons and marks the current one in red. A click goes to onClick,
 * which stores the choice with timeoutSettings.setTimeout as an index from 0 to 5, colours the
 * matching button through updateSelection and then notifies the OnFinishedSetTimeoutListener if
 * one is set. When the panel becomes visible, onVisibilityChanged reads the stored timeout back in
 * milliseconds and colours the button that matches. The layout must supply all six button ids.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.compat.ScreenTimeoutController;
import com.google.android.gms.compat.ZoomAnimationLayout;
import com.selsalor.tools.controlcenterOS.R;

public class ScreenTimeOutLayoutExpanded extends ZoomAnimationLayout implements View.OnClickListener {
    private ScreenTimeoutController timeoutSettings;
    private Button time15sButton;
    private Button time30sButton;
    private Button time1mButton;
    private Button time2mButton;
    private Button time10mButton;
    private Button time30mButton;
    private OnFinishedSetTimeoutListener finishedSetTimeoutListener;

    public ScreenTimeOutLayoutExpanded(Context context) {
        super(context);
        initAnimations(context);
    }

    public ScreenTimeOutLayoutExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context);
    }

    public ScreenTimeOutLayoutExpanded(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimations(context);
    }

    /**
     * Sets all six buttons to white and then one to red. Index 0 is 15 s, 1 is 30 s, 2 is 1 min, 3
     * is 2 min, 4 is 10 min and 5 is 30 min; any other value leaves every button white. Case 5
     * colours its button and returns at once instead of reaching the shared setTextColor call at
     * the end.
     */
    private void updateSelection(int selection) {
        time15sButton.setTextColor(Color.WHITE);
        time30sButton.setTextColor(Color.WHITE);
        time1mButton.setTextColor(Color.WHITE);
        time2mButton.setTextColor(Color.WHITE);
        time10mButton.setTextColor(Color.WHITE);
        time30mButton.setTextColor(Color.WHITE);
        Button button;
        switch (selection) {
            case 0:
                button = time15sButton;
                break;

            case 1:
                button = time30sButton;
                break;

            case 2:
                button = time1mButton;
                break;

            case 3:
                button = time2mButton;
                break;

            case 4:
                button = time10mButton;
                break;

            case 5:
                time30mButton.setTextColor(Color.RED);
                return;

            default:
                return;
        }
        button.setTextColor(Color.RED);
    }

    /**
     * Called by each constructor: inflates the layout, creates the controller and finds the six
     * buttons that the other methods use.
     */
    private void initAnimations(Context context) {
        LayoutInflater.from(context).inflate(R.layout.screen_time_out_layout, this, true);
        timeoutSettings = new ScreenTimeoutController(context);
        time15sButton = findViewById(R.id.time_out_15s);
        time30sButton = findViewById(R.id.time_out_30s);
        time1mButton = findViewById(R.id.time_out_1m);
        time2mButton = findViewById(R.id.time_out_2m);
        time10mButton = findViewById(R.id.time_out_10m);
        time30mButton = findViewById(R.id.time_out_30m);

        // This view listens to all six buttons, so onClick tells them apart by view id.
        time15sButton.setOnClickListener(this);
        time30sButton.setOnClickListener(this);
        time1mButton.setOnClickListener(this);
        time2mButton.setOnClickListener(this);
        time10mButton.setOnClickListener(this);
        time30mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The index passed to timeoutSettings.setTimeout must match the one passed to updateSelection, or
        // the red button would not show what was stored.
        if (v != null) {
            // The cases follow the resource ids, not the index order; for example, a click on
            // time_out_2m stores index 3 and colours time2mButton.
            switch (v.getId()) {
                case R.id.time_out_10m:
                    timeoutSettings.setTimeout(4);
                    updateSelection(4);
                    break;

                case R.id.time_out_15s:
                    timeoutSettings.setTimeout(0);
                    updateSelection(0);
                    break;

                case R.id.time_out_1m:
                    timeoutSettings.setTimeout(2);
                    updateSelection(2);
                    break;

                case R.id.time_out_2m:
                    timeoutSettings.setTimeout(3);
                    updateSelection(3);
                    break;

                case R.id.time_out_30m:
                    timeoutSettings.setTimeout(5);
                    updateSelection(5);
                    break;

                case R.id.time_out_30s:
                    timeoutSettings.setTimeout(1);
                    updateSelection(1);
                    break;

                default:
                    break;
            }

            // Fires after every non-null click, including one that no case matched.
            if (finishedSetTimeoutListener != null) {
                finishedSetTimeoutListener.onTimeoutFinished();
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // The colours are rebuilt each time the panel shows, so a timeout changed elsewhere is
        // reflected.
        if (visibility == View.VISIBLE) {
            time15sButton.setTextColor(Color.WHITE);
            time30sButton.setTextColor(Color.WHITE);
            time1mButton.setTextColor(Color.WHITE);
            time2mButton.setTextColor(Color.WHITE);
            time10mButton.setTextColor(Color.WHITE);
            time30mButton.setTextColor(Color.WHITE);
            if (timeoutSettings != null) {
                Button button = null;
                // getTimeout must equal one of these exact millisecond values: 15000 is 15 s,
                // 30000 is 30 s, 60000 is 1 min, 120000 is 2 min, 600000 is 10 min and 1800000 is
                // 30 min. Any other value, such as 300000 for 5 min, leaves every button white.
                switch (timeoutSettings.getTimeout()) {
                    case 15000:
                        button = time15sButton;
                        break;

                    case 30000:
                        button = time30sButton;
                        break;

                    case 60000:
                        button = time1mButton;
                        break;

                    case 120000:
                        button = time2mButton;
                        break;

                    case 600000:
                        button = time10mButton;
                        break;

                    case 1800000:
                        button = time30mButton;
                        break;

                    default:
                        break;
                }
                if (button != null) {
                    button.setTextColor(Color.RED);
                }
            }
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Holds a single listener: a later call replaces it and passing null clears it.
     */
    public void setOnFinishedSetTimeoutListener(OnFinishedSetTimeoutListener listener) {
        this.finishedSetTimeoutListener = listener;
    }

    /**
     * Called from onClick after each non-null click.
     */
    public interface OnFinishedSetTimeoutListener {
        void onTimeoutFinished();
    }
}
