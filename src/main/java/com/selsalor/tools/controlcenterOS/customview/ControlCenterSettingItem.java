/*
 * Builds one settings row from a layout, with an icon, a title and an optional switch, next arrow
 * and content text. The two-argument constructor inflates the row, reads six styled attributes and
 * makes only the parts whose flags are true visible. The setters then update the content text and
 * the switch.
 */
package com.selsalor.tools.controlcenterOS.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.widget.SwitchButton;

public class ControlCenterSettingItem extends RelativeLayout {
    private ImageView iconView, nextButton;
    private TextView titleView, contentView;
    private SwitchButton switchButton;

    private Drawable icon;
    private String title;
    private String content;

    /**
     * These flags are read once from XML. They decide which optional views are made visible and
     * whether setContent has any effect.
     */
    private boolean showSwitch;
    private boolean showNext;
    private boolean showContent;

    public ControlCenterSettingItem(Context context) {
        // Nothing is inflated here, so all view fields stay null.
        super(context);
    }

    public ControlCenterSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this as root places the inflated views directly under this RelativeLayout,
        // so the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.item_control_center_setting, this, true);
        iconView = findViewById(R.id.control_setting_item_icon);
        titleView = findViewById(R.id.control_setting_item_title);
        switchButton = findViewById(R.id.control_setting_item_switch_btn);
        nextButton = findViewById(R.id.control_setting_item_btn_next);
        contentView = findViewById(R.id.control_setting_item_content);
        TypedArray typedArray = null;
        if (attrs != null) {
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.ControlCenterSettingItem);

        }
        // Attribute indexes are 0 for the next arrow, 1 for the switch, 2 for the content flag, 3
        // for the icon, 4 for the title and 5 for the content text. The content text is read only
        // when the content flag is true.
        if (typedArray != null) {
            icon = typedArray.getDrawable(3);

            title = typedArray.getString(4);
            showSwitch = typedArray.getBoolean(1, false);

            showNext = typedArray.getBoolean(0, false);
            showContent = typedArray.getBoolean(2, false);
            if (showContent)
                content = typedArray.getString(5);
            typedArray.recycle();
        }
        // Without attrs, icon and title are null, so the row shows an empty image and empty text.
        iconView.setImageDrawable(icon);
        titleView.setText(title);
        if (showSwitch) switchButton.setVisibility(VISIBLE);
        if (showNext) nextButton.setVisibility(VISIBLE);
        if (showContent) {
            contentView.setVisibility(VISIBLE);
            contentView.setText(content);
        }
    }

    public final void setContent(String content) {
        // Ignored unless the content flag was true in XML.
        if (showContent) {
            contentView.setVisibility(VISIBLE);
            contentView.setText(content);
        }
    }

    public SwitchButton getSwitchBtn() {
        return switchButton;
    }

    public void setSwitchEnable(boolean uncheck) {
        try {
            // Passes the argument straight to setChecked, so true checks the switch; any exception
            // is swallowed.
            switchButton.setChecked(uncheck);
        } catch (Exception e) {
        }
    }

    public void setSwitchPrevent(boolean prevent) {
        try {
            // Passes the argument straight to setEnabled, so true lets the user toggle the switch;
            // any exception is swallowed.
            switchButton.setEnabled(prevent);
        } catch (Exception e) {
        }
    }
}
