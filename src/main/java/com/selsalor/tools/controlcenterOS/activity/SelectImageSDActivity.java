package com.selsalor.tools.controlcenterOS.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.compat.eu;
import com.google.android.gms.compat.ffj;
import com.google.android.gms.compat.fgq;
import com.google.android.gms.compat.fhn;
import com.google.android.gms.compat.fhr;
import com.google.android.gms.compat.fhs;
import com.selsalor.tools.controlcenterOS.R;

/**
 * Lets the user pick a background image, previews it, and stores its path under
 * "control_background_path".
 */
public class SelectImageSDActivity extends fgq {

    private final int requestCode = 2002;
    private AppCompatImageView backgroundImage;
    private String backgroundPath;
    private Context context;
    private ffj preferences;

    private String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public SelectImageSDActivity() {
    }

    private void onGalleryClicked(View view) {
        fhs.a(this);
    }

    private boolean isStoragePermissionMissing() {
        return eu.a((Context) this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0;
    }

    /**
     * Only a non-empty path is stored and announced with ACTION_UPDATE_BACKGROUND_PATH. Until one
     * is known, the button does nothing.
     */
    private void onSetBackgroundClicked(View view) {
        if (!TextUtils.isEmpty(this.backgroundPath)) {
            Toast.makeText(this, getString(R.string.settings_background_set_background), Toast.LENGTH_SHORT).show();
            fhn.a(this.preferences, "control_background_path", this.backgroundPath);
            fhs.b("ACTION_UPDATE_BACKGROUND_PATH", this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 12457 with RESULT_OK and non-null data is handled.
        if (requestCode == 12457 && resultCode == -1 && data != null) {
            String path = "";
            // fhr.b is tried only if fhr.a throws. If both throw, the path stays empty, the
            // preview takes the empty-path branch and the set button does nothing.
            try {
                path = fhr.a(this, data.getData());
            } catch (Exception e) {
                try {
                    path = fhr.b(this, data.getData());
                } catch (Exception e2) {
                    try {
                        e2.printStackTrace();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
            this.backgroundPath = path;
            new BackgroundLoader(this.backgroundPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_background);
        this.preferences = fhs.g(this);
        this.context = this;
        this.backgroundImage = this.findViewById(R.id.imgBackground);
        TextView start = this.findViewById(R.id.btn_welcome_start);
        TextView gallery = this.findViewById(R.id.btn_sellect_gallery);
        // The preview starts from the stored path, or "" when none is saved.
        new BackgroundLoader(fhn.b(this.preferences, "control_background_path", "")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        start.setOnClickListener(this::onSetBackgroundClicked);
        gallery.setOnClickListener(this::onGalleryClicked);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2002:
                // On API 23+, closes the screen when write storage is still missing after the
                // request.
                if (Build.VERSION.SDK_INT >= 23 && this.isStoragePermissionMissing()) {
                    this.onBackPressed();
                    return;
                }
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asked again on every resume while missing. A refusal then closes the screen through
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (this.isStoragePermissionMissing()) {
                eu.a(this, this.permissions, 2002);
                return;
            }
        }
    }

    /**
     * Builds the preview bitmap off the UI thread, and onPostExecute applies it on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    final class BackgroundLoader extends AsyncTask {
        String imagePath = null;

        BackgroundLoader(String imagePath) {
            this.imagePath = imagePath;
        }

        @Override
        protected final Object doInBackground(Object[] objectArr) {
            Object obj = null;
            // A null context gives a null result, which still reaches fhs.a in onPostExecute.
            if (SelectImageSDActivity.this.context == null) {
                return obj;
            }
            // A null or empty path goes to fhs.j instead of fhs.c.
            if (this.imagePath == null || this.imagePath.equals("")) {
                return fhs.j(SelectImageSDActivity.this.context);
            }
            return fhs.c(SelectImageSDActivity.this.context, this.imagePath);
        }

        @Override
        protected final void onPostExecute(Object obj) {
            Bitmap bitmap = (Bitmap) obj;
            super.onPostExecute(bitmap);
            fhs.a(SelectImageSDActivity.this.backgroundImage, bitmap);
        }
    }
}
