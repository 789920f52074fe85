/*
 * Shows a rating dialog as soon as the screen is created, and most of its outcomes close the
 * screen. The confirm button and a low rating both set RATING_REQUEST in the prefs, show the same
 * toast and finish. A rating change only sets the flag and leaves the dialog open, while the
 * cancel button finishes without setting it.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.PlayerSettings;
import com.google.android.gms.compat.PopupAdActivity;
import com.google.android.gms.compat.RatingDialog;
import com.google.android.gms.compat.RatingDialogListener;
import com.selsalor.tools.controlcenterOS.R;

public class NoneActivity extends PopupAdActivity {
    PlayerSettings prefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = DragHelper.getPrefs(this);
        final RatingDialog.RatingDialogBuilder builder = new RatingDialog.RatingDialogBuilder(this);
        builder.title = getString(R.string.rating_dialog_title);
        builder.message = getString(R.string.rating_dialog_content);

        builder.confirmText = getResources().getString(R.string.rating_dialog_submit_text);
        // Confirm calls DragHelper.rateApp with the application context before recording the flag.
        builder.confirmListener = (dialog, which) -> onRateClick(dialog,which);
        builder.cancelText = getResources().getString(R.string.rating_dialog_cancel_text);
        builder.cancelListener = (dialog, which) -> onLaterClick(dialog,which);
        builder.ratingListener = new RatingDialogListener() {
            @Override
            public void onLowRating() {
                ControlSettings.setTrueSetting(prefs, "RATING_REQUEST");
                Toast.makeText(NoneActivity.this, getText(R.string.ios_dialog_content), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onRatingChanged() {
                ControlSettings.setTrueSetting(prefs, "RATING_REQUEST");
            }
        };
        builder.dialog = builder.create();
        // Back and outside taps cannot dismiss the dialog, so the screen stays until a button or a
        // low rating finishes it.
        builder.dialog.setCancelable(false);
        builder.dialog.setCanceledOnTouchOutside(false);
        builder.dialog.show();
    }

    private void onRateClick(DialogInterface dialog, int which) {
        DragHelper.rateApp(getApplicationContext());
        ControlSettings.setTrueSetting(prefs, "RATING_REQUEST");
        Toast.makeText(this, getText(R.string.ios_dialog_content), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Leaves RATING_REQUEST unset.
     */
    private void onLaterClick(DialogInterface dialog, int which) {
        finish();
    }
}
