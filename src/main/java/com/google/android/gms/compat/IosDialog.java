/*
 * Builds a centered confirm/cancel dialog from public builder fields. Callers fill in the title,
 * message, button texts and listeners, then call create(). create() inflates the layout, wires the
 * buttons, caps the height and returns a new IosDialog, which it also stores in the builder's
 * dialog field. A button click calls its listener, if one is set, with that dialog and then
 * dismisses it.
 */
package com.google.android.gms.compat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.selsalor.tools.controlcenterOS.R;

public final class IosDialog extends Dialog {
    public IosDialog(Context context) {
        super(context, R.style.rating_dialog_style);
    }
    public static final class IosDialogBuilder {
        public CharSequence title;
        public CharSequence message;
        public CharSequence confirmText;
        public CharSequence cancelText;
        public DialogInterface.OnClickListener confirmListener;
        public DialogInterface.OnClickListener cancelListener;
        /**
         * Replaced on each create(), so the click handlers act on whichever dialog was built last.
         */
        public IosDialog dialog;
        private Context context;

        public IosDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * The listener runs before dismiss, so it receives the dialog while it is still open.
         */
        private void onCancelClicked(View v) {
            if (cancelListener!=null){
                cancelListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
            }
            dialog.dismiss();
        }

        private void onConfirmClicked(View v) {
            if (confirmListener!=null){
                confirmListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
            }
            dialog.dismiss();
        }

        public IosDialog create() {
            // inflate main view
            LayoutInflater layoutInflater=LayoutInflater.from(context);
            View contentView=layoutInflater.inflate(R.layout.ios_dialog,null);
            dialog=new IosDialog(context);

            TextView titleTV=contentView.findViewById(R.id.title);
            TextView messageTV=contentView.findViewById(R.id.message);
            TextView cancelBtn=contentView.findViewById(R.id.cancel_btn);
            TextView confirmBtn=contentView.findViewById(R.id.confirm_btn);


            titleTV.setText(title);
            messageTV.setText(message);

            // A null text leaves the button with its layout text and no click listener, so tapping
            // it neither notifies nor dismisses.
            if (confirmText!=null){
                confirmBtn.setText(confirmText);
                confirmBtn.setOnClickListener(this::onConfirmClicked);
            }
            if (cancelText!=null){
                cancelBtn.setText(cancelText);
                cancelBtn.setOnClickListener(this::onCancelClicked);
            }


            // Measuring against at most the screen width with unbounded height gives the content's
            // natural height before any cap is applied.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels,View.MeasureSpec.AT_MOST),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
            int phoneHeight=context.getResources().getDisplayMetrics().heightPixels;
            int viewHeight=contentView.getMeasuredHeight();
            //高度没有超出可见区域，则高度包裹内容，反之，则设置一个最大高度
            final int maxHeight = (int)(phoneHeight * 0.8);
            ViewGroup.LayoutParams dialogViewLP =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // On a 2000 px tall screen the cap is 1600 px: content measuring 1700 px gets height
            // 1600, while 900 px content stays WRAP_CONTENT.
            if (viewHeight >= maxHeight) {
                dialogViewLP.height = maxHeight;
            }

            dialog.setContentView(contentView, dialogViewLP);

            Window window = dialog.getWindow();
            if (window!=null){
                // The window spans the screen width, wraps its height and is centered; a null
                // window skips this sizing.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
            return dialog;
        }
    }
}
