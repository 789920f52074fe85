/*
 * Builds a centered dialog with a star rating bar and confirm and cancel buttons from public
 * builder fields. create() inflates the layout, presets 4.5 stars, wires the rating and button
 * callbacks, caps the height and returns a new RatingDialog, which it keeps in the dialog field.
 * Confirm acts on the rating at click time, choosing between confirmListener and ratingListener.
 * Cancel notifies cancelListener, and every wired button press then dismisses the dialog.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.selsalor.tools.controlcenterOS.R;

public final class RatingDialog extends Dialog {
    /**
     * Package-private, so code outside this package gets instances only through the builder.
     */
    RatingDialog(Context context) {
        super(context, R.style.rating_dialog_style);
    }
    public static final class RatingDialogBuilder {
        public CharSequence title;
        public CharSequence message;
        public CharSequence confirmText;
        public CharSequence cancelText;
        public DialogInterface.OnClickListener confirmListener;
        public DialogInterface.OnClickListener cancelListener;
        /**
         * Receives onRatingChanged for each star change the user makes, and onLowRating when
         * confirm is pressed below the threshold.
         */
        public RatingDialogListener ratingListener;
        public RatingDialog dialog;
        private Context context;

        public RatingDialogBuilder(Context context) {
            this.context = context;
        }

        private static void syncRating(RatingBar thisTarget, RatingBar ratingBar, float rating, boolean fromUser) {
            thisTarget.setRating(rating);


        }

        /**
         * Same order as confirm: the listener sees the dialog before dismiss is called.
         */
        private void onCancelClicked(View v) {
            if (cancelListener!=null){
                cancelListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
            }
            dialog.dismiss();
        }

        /**
         * confirmListener fires only at 3.8 or higher, so 4 stars fires and 3.5 does not; below it
         * ratingListener hears of the low rating. The dialog closes in both cases.
         */
        private void onConfirmClicked(RatingBar target,View v) {
            final float score=target.getRating();
            if (score>=3.8f) {
                if (confirmListener != null) {
                    confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);

                }
            } else if (ratingListener != null) {
                ratingListener.onLowRating();
            }
            dialog.dismiss();
        }

        public RatingDialog create() {
            // inflate main view
            LayoutInflater layoutInflater=LayoutInflater.from(context);
            View contentView=layoutInflater.inflate(R.layout.rating_dialog,null);
            dialog=new RatingDialog(context);

            TextView titleTV=contentView.findViewById(R.id.title);
            TextView messageTV=contentView.findViewById(R.id.message);
            TextView cancelBtn=contentView.findViewById(R.id.cancel_btn);
            TextView confirmBtn=contentView.findViewById(R.id.confirm_btn);
            RatingBar ratingBar=contentView.findViewById(R.id.rating_bar);
            // Starting at 4.5 means pressing confirm without touching the stars passes the 3.8
            // threshold.
            ratingBar.setRating(4.5F);
            titleTV.setText(title);
            messageTV.setText(message);
            ratingBar.setOnRatingBarChangeListener(((ratingBar1, rating, fromUser) -> {
                syncRating(ratingBar,ratingBar1,rating,fromUser);
                // fromUser keeps changes made in code from reaching ratingListener.
                if (fromUser && ratingListener != null) ratingListener.onRatingChanged();
            }));


            if (confirmText!=null){
                confirmBtn.setText(confirmText);
                // The lambda keeps this dialog's RatingBar, so the score is read when confirm is
                // tapped rather than when the button was wired.
                confirmBtn.setOnClickListener(v -> onConfirmClicked(ratingBar,v));
            }
            // As with confirm, a null cancel text leaves the button without a click listener.
            if (cancelText!=null){
                cancelBtn.setText(cancelText);
                cancelBtn.setOnClickListener(this::onCancelClicked);
            }


            contentView.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels,View.MeasureSpec.AT_MOST),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
            int phoneHeight=context.getResources().getDisplayMetrics().heightPixels;
            int viewHeight=contentView.getMeasuredHeight();
            //高度没有超出可见区域，则高度包裹内容，反之，则设置一个最大高度
            final int maxHeight = (int)(phoneHeight * 0.8);
            ViewGroup.LayoutParams dialogViewLP =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The same 80% cap as the other centered dialog: on a 2000 px screen, content of 1600
            // px or more is held at exactly 1600.
            if (viewHeight >= maxHeight) {
                dialogViewLP.height = maxHeight;
            }

            dialog.setContentView(contentView, dialogViewLP);

            Window window = dialog.getWindow();
            if (window!=null){
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
            return dialog;
        }
    }
}
