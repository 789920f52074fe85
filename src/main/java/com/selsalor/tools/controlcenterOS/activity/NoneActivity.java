package com.selsalor.tools.controlcenterOS.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.compat.ffj;
import com.google.android.gms.compat.ffz;
import com.google.android.gms.compat.fgq;
import com.google.android.gms.compat.fhn;
import com.google.android.gms.compat.fhs;
import com.google.android.gms.compat.fig;
import com.selsalor.tools.controlcenterOS.R;

/**
 * Screen that shows only the rating dialog. The dialog cannot be dismissed by back or by touching
 * outside, so a button must be chosen.
 */
public class NoneActivity extends fgq {
    ffj prefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = fhs.g(this);
        final fig.a builder = new fig.a(this);
        builder.b = getString(R.string.rating_dialog_title);
        builder.c = getString(R.string.rating_dialog_content);

        builder.d = getResources().getString(R.string.rating_dialog_submit_text);
        builder.f = (dialog, which) -> onRateClick(dialog,which);
        builder.e = getResources().getString(R.string.rating_dialog_cancel_text);
        builder.g = (dialog, which) -> onLaterClick(dialog,which);
        builder.h = new ffz() {
            @Override
            public void a() {
                // Same as the rate button, it stores RATING_REQUEST and finishes.
                fhn.b(prefs, "RATING_REQUEST");
                Toast.makeText(NoneActivity.this, getText(R.string.ios_dialog_content), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void b() {
                // Stores RATING_REQUEST but leaves the screen open.
                fhn.b(prefs, "RATING_REQUEST");
            }
        };
        builder.a = builder.a();
        builder.a.setCancelable(false);
        builder.a.setCanceledOnTouchOutside(false);
        builder.a.show();
    }

    private void onRateClick(DialogInterface dialog, int which) {
        // Rating stores RATING_REQUEST, while "later" finishes without storing it.
        fhs.h(getApplicationContext());
        fhn.b(prefs, "RATING_REQUEST");
        Toast.makeText(this, getText(R.string.ios_dialog_content), Toast.LENGTH_LONG).show();
        finish();
    }

    private void onLaterClick(DialogInterface dialog, int which) {
        finish();
    }
}
