/*
 * Lets the user pick a control-center background from the gallery, preview it and save it as the
 * current background. onCreate previews the stored control_background_path, or the default
 * background when that is empty, through BackgroundLoader on the thread pool. A result with code
 * 12457 is turned into a file path, kept in backgroundPath and previewed. The set button then
 * saves that path and broadcasts ACTION_UPDATE_BACKGROUND_PATH. On API 23 and up, onResume asks
 * for write storage under 2002, and a result that leaves it missing closes the screen.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.PlayerSettings;
import com.google.android.gms.compat.PopupAdActivity;
import com.google.android.gms.compat.UriPathUtils;
import com.selsalor.tools.controlcenterOS.R;

public class SelectImageSDActivity extends PopupAdActivity {

    /**
     * The same value 2002 is written as a literal in onRequestPermissionsResult, so both must
     * change together.
     */
    private final int requestCode = 2002;
    private AppCompatImageView backgroundImage;
    /**
     * Filled only by a gallery result, so the set button does nothing until an image has been
     * picked.
     */
    private String backgroundPath;
    private Context context;
    private PlayerSettings preferences;

    private String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    public SelectImageSDActivity() {
    }

    private void onGalleryClicked(View view) {
        DragHelper.openGallery(this);
    }

    private boolean isStoragePermissionMissing() {
        return ActivityCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
    }

    private void onSetBackgroundClicked(View view) {
        // With no picked path nothing happens. Otherwise the toast, the saved setting and the
        // update broadcast follow in that order.
        if (!TextUtils.isEmpty(this.backgroundPath)) {
            Toast.makeText(this, getString(R.string.settings_background_set_background), Toast.LENGTH_SHORT).show();
            ControlSettings.setStringSetting(this.preferences, "control_background_path", this.backgroundPath);
            DragHelper.sendBroadcastAction("ACTION_UPDATE_BACKGROUND_PATH", this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data must be non-null because both lookups read data.getData().
        if (requestCode == 12457 && resultCode == RESULT_OK && data != null) {
            String path = "";
            // getPathFromContentUri is tried only if getPathFromDocumentUri throws. If both throw, the path stays empty, the
            // preview takes the empty-path branch and the set button does nothing.
            try {
                path = UriPathUtils.getPathFromDocumentUri(this, data.getData());
            } catch (Exception e) {
                try {
                    path = UriPathUtils.getPathFromContentUri(this, data.getData());
                } catch (Exception e2) {
                    try {
                        e2.printStackTrace();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
            // The path is stored even when empty, so a failed lookup also clears any earlier pick.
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
        this.preferences = DragHelper.getPrefs(this);
        this.context = this;
        this.backgroundImage = this.findViewById(R.id.imgBackground);
        TextView start = this.findViewById(R.id.btn_welcome_start);
        TextView gallery = this.findViewById(R.id.btn_sellect_gallery);
        // The saved path defaults to an empty string, which makes the loader fall back to the
        // default background.
        new BackgroundLoader(ControlSettings.getStringSetting(this.preferences, "control_background_path", "")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        start.setOnClickListener(this::onSetBackgroundClicked);
        gallery.setOnClickListener(this::onGalleryClicked);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2002:
                // Re-checks the permission instead of reading grantResults, and if it is still
                // missing, leaves via onBackPressed. Other codes, and a granted 2002, fall through
                // to an empty default.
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
        // Runs on every return to the foreground, so the request is made again each time while the
        // permission is missing.
        if (Build.VERSION.SDK_INT >= 23) {
            if (this.isStoragePermissionMissing()) {
                ActivityCompat.requestPermissions(this, this.permissions, 2002);
                return;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    final class BackgroundLoader extends AsyncTask {
        String imagePath = null;

        BackgroundLoader(String imagePath) {
            this.imagePath = imagePath;
        }

        @Override
        protected final Object doInBackground(Object[] objectArr) {
            // A null context gives a null result, which still reaches setImageSafely in onPostExecute.
            if (SelectImageSDActivity.this.context == null) {
                return null;
            }
            // A null or empty path loads the default background instead of the file.
            if (this.imagePath == null || this.imagePath.equals("")) {
                return DragHelper.loadDefaultBackground(SelectImageSDActivity.this.context);
            }
            return DragHelper.loadBitmap(SelectImageSDActivity.this.context, this.imagePath);
        }

        @Override
        protected final void onPostExecute(Object obj) {
            // A null result from doInBackground is passed on unchanged to setImageSafely.
            Bitmap bitmap = (Bitmap) obj;
            super.onPostExecute(bitmap);
            DragHelper.setImageSafely(SelectImageSDActivity.this.backgroundImage, bitmap);
        }
    }
}
