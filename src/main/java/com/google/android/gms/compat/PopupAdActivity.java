/*
 * Base activity that applies the app's chosen locale to its context and loads an interstitial ad
 * when it is created. On back, pro users and MainActivity leave directly, and so does anyone when
 * the ad is not loaded, with a left-to-right transition. Otherwise the loaded ad is shown, and
 * closing it finishes the activity.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.MainActivity;

public class PopupAdActivity extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    private PlayerSettings settings;

    @Override
    public void attachBaseContext(Context newBase) {
        // LocaleChangerHolder.instance must be set before any subclass starts, because this runs
        // before onCreate.
        super.attachBaseContext(LocaleChangerHolder.instance.wrapContext(newBase));
    }

    @Override
    public void onBackPressed() {
        // The MainActivity check lets that subclass always leave directly, with no ad.
        if (DragHelper.isProVersion(settings) || this instanceof MainActivity) {
            try {
                super.onBackPressed();
                // Any Throwable from the back handling falls back to finish, so back still closes
                // the activity.
                overridePendingTransition(R.anim.left_to_right_enter, R.anim.left_to_right);
            } catch (Throwable e) {
                finish();
            }
            return;
        }
        // When interstitialAd.isLoaded() is true, show() runs instead, the back press is consumed and
        // this activity stays open.
        if (interstitialAd != null && (interstitialAd.isLoaded())) {
            interstitialAd.show();
            return;
        }
        try {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_to_right_enter, R.anim.left_to_right);
        } catch (Throwable e) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content view is set, since requesting a window feature after that
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            // The ad is loaded for pro users too; being pro only changes what back does.
            settings = DragHelper.getPrefs(PopupAdActivity.this);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.popup_ad_unit_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public final void onAdClosed() {
                    // Closing the ad ends the activity, which completes the back navigation the ad
                    // interrupted.
                    finish();
                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            // A failure here can leave interstitialAd null, which onBackPressed checks before
            // using it.
            e.printStackTrace();
        }
    }


}
