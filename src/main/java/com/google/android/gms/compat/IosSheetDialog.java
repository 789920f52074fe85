/*
 * Builds a bottom sheet of tappable options plus a cancel button. The caller passes a list of
 * SheetItem labels and colors, with one click listener, through setItems, then calls show().
 * show() builds a fresh IosSheetDialog, adds one row per item, sizes the window to the screen
 * width at the bottom edge and displays it. Tapping a row reports its list index to the listener
 * and dismisses the sheet; cancel only dismisses.
 */
package com.google.android.gms.compat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsalor.tools.controlcenterOS.R;

import java.util.ArrayList;

public final class IosSheetDialog extends Dialog implements DialogInterface {
    public IosSheetDialog(Context context) {
        super(context, R.style.ios_sheet_style);
    }

    public static final class IosSheetBuilder {
        private CharSequence title,cancelText;
        private ArrayList<SheetItem> items;
        private IosSheetDialog dialog;
        private Context context;
        private DialogInterface.OnClickListener listener;

        public IosSheetBuilder(Context context) {
            this.context = context;
            // The cancel text defaults to the platform's localized cancel string.
            this.cancelText=this.context.getText(android.R.string.cancel);
        }

        /**
         * items must be set through setItems first, since the loop reads its size.
         */
        private void createDialog() {
            // inflate main view
            LayoutInflater layoutInflater=LayoutInflater.from(context);
            View contentView=layoutInflater.inflate(R.layout.ios_sheet_dialog,null);
            dialog=new IosSheetDialog(context);

            TextView titleTV=contentView.findViewById(R.id.title);
            LinearLayout optionGroup=contentView.findViewById(R.id.message_layout);
            TextView cancelBtn=contentView.findViewById(R.id.btn_cancel);
            // An empty or null title hides the header, and the first row then takes the
            // top-rounded background.
            if (TextUtils.isEmpty(title)){
                titleTV.setVisibility(View.GONE);
            }else{
                titleTV.setText(title);
            }
            int size=items.size();
            for (int i = 0; i < size; i++) {
                View itemView=layoutInflater.inflate(R.layout.ios_sheet_item,optionGroup,false);
                TextView optionTV=itemView.findViewById(R.id.btn_item);
                optionTV.setText(items.get(i).label);
                optionTV.setTextColor(items.get(i).textColor);
                // With three items and no title, row 0 gets the top selector and no divider, row 1
                // keeps its default, and row 2 gets the bottom selector. A single item ends with
                // the bottom selector, because that assignment runs second.
                if (i==0 && TextUtils.isEmpty(title)){
                    itemView.findViewById(R.id.line).setVisibility(View.GONE);
                    optionTV.setBackgroundResource(R.drawable.ios_sheet_top_btn_selector);
                }
                if (i==items.size()-1){
                    optionTV.setBackgroundResource(R.drawable.ios_sheet_bottom_btn_selector);
                }
                // The index is copied into a final local so each lambda captures its own row
                // position, which is what the listener later receives.
                final int index=i;
                optionTV.setOnClickListener(v->onItemClicked(index,v));
                optionGroup.addView(itemView);
            }
            cancelBtn.setText(cancelText);
            cancelBtn.setOnClickListener(this::onCancelClicked);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            Window window = dialog.getWindow();
            window.setWindowAnimations(R.style.ios_sheet_anim);
            window.setBackgroundDrawableResource(android.R.color.transparent);


            WindowManager.LayoutParams params=window.getAttributes();
            // Full screen width, bottom gravity and a y of 0 pin the sheet to the bottom edge; the
            // transparent window background leaves only the layout's own shapes visible.
            params.width = dm.widthPixels;

            params.gravity= Gravity.BOTTOM;
            params.y=0;
            window.setAttributes(params);
            contentView.setMinimumWidth(dm.widthPixels);

            ViewGroup.LayoutParams contentViewLp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Content taller than 70% of the screen is capped, for example at 1400 px on a 2000 px
            // screen. Unlike the centered dialogs, a height exactly equal to the cap stays wrap
            // content.
            final int maxHeight = (int)(dm.heightPixels * 0.7);
            contentView.measure(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            if (contentView.getMeasuredHeight() > maxHeight) {
                contentViewLp.height = maxHeight;
            }
            dialog.setContentView(contentView, contentViewLp);
        }

        /**
         * The listener gets the dialog and the row's index in items, then the sheet closes.
         */
        private void onItemClicked(int index,View view) {
            if (listener!=null){
                listener.onClick(dialog,index);
            }
            dialog.dismiss();
        }

        private void onCancelClicked(View v) {
            dialog.dismiss();
        }

        public IosSheetBuilder setItems(ArrayList<SheetItem> items,DialogInterface.OnClickListener onItemClickListener) {
            this.items=items;
            this.listener=onItemClickListener;
            return this;
        }

        /**
         * Each call rebuilds the dialog and all its rows from the current builder state.
         */
        public IosSheetDialog show() {
            createDialog();
            dialog.show();
            return dialog;
        }
    }
    /**
     * One row of the sheet, made of its label and text color; the two constants are ready-made
     * values for textColor.
     */
    public static final class SheetItem{
        public String label;
        public int textColor;
        public static final int destructiveColor= Color.parseColor("#FFFD4A2E");
        public static final int defaultColor=Color.parseColor("#FF037BFF");
        public SheetItem(String label, int textColor) {
            this.label = label;
            this.textColor=textColor;
        }
    }
}
