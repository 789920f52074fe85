/*
 * Lets the user set a custom icon image for one control, picked from the device's images and
 * optionally cropped square with UCrop, then shows a rounded preview through Glide. onCreate
 * starts LoadControlsTask, whose result replaces the empty `controls` list; the reset item,
 * saveImage and the crop file name all index that list by cropPosition. Tapping the action button
 * opens a three-item sheet, and picking an image may first ask for storage permission. The picker
 * result (code 1) either starts UCrop or sets imagePath from the picked file, and the UCrop result
 * sets it to the cropped file. Save writes imagePath onto the control and finishes, and onDestroy
 * sends ACTION_UPDATE_DATA_CONTROL_SHORTCUT.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.compat.ControlItem;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.IosSheetDialog;
import com.google.android.gms.compat.PlayerSettings;
import com.google.android.gms.compat.PopupAdActivity;
import com.google.android.gms.compat.UriPathUtils;
import com.selsalor.tools.controlcenterOS.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class UCropActivity extends PopupAdActivity implements View.OnClickListener {
    public ImageView imagePreview;
    public Uri cropResultUri;
    /**
     * Index of the control being edited. It stays -1 only when the intent has no extras at all:
     * with extras but no "crop_position" key, Bundle.getInt returns 0. The crop branch is skipped
     * while it is -1.
     */
    public int cropPosition = -1;
    public Context context;
    public DiskCacheStrategy placeholderOptions;
    public TextView titleView;
    public ArrayList<ControlItem> controls;
    public PlayerSettings prefs;
    /**
     * True when sheet item 0 (choose and crop) was picked, false for item 1. onActivityResult
     * reads it after the picker returns.
     */
    public boolean cropMode = true;
    /**
     * Empty means no image has been chosen yet. saveImage then leaves the control unchanged, and
     * the reset item clears it back to empty.
     */
    public String imagePath = "";
    public RoundedCorners roundedTransform;
    public DrawableTransitionOptions transformOptions;
    /**
     * Forwards the tapped sheet row's index to onSheetItemClicked.
     */
    public DialogInterface.OnClickListener itemClickListener;

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra is read before setContentView, so cropPosition is set before any click can
            // arrive.
            cropPosition = bundle.getInt("crop_position");
        }
        setContentView(R.layout.activity_ucrop);
        // Toolbar setup failures are printed and ignored, so the rest of onCreate still runs.
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            titleView = toolbar.findViewById(R.id.toolbar_title);
            TextView btnBack = toolbar.findViewById(R.id.toolbar_btn_back);
            TextView menuRight = toolbar.findViewById(R.id.toolbar_menu_right);
            titleView.setText(getResources().getString(R.string.customize_controls_custom_image));
            btnBack.setText(getResources().getString(R.string.customize_controls));
            menuRight.setVisibility(View.VISIBLE);
            menuRight.setText(getResources().getString(R.string.ucrop_action_save));
            btnBack.setOnClickListener(v -> onBackPressed());
            menuRight.setOnClickListener(v -> saveImage());

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context = this;
        prefs = DragHelper.getPrefs(this);
        placeholderOptions = DiskCacheStrategy.NONE;
        DrawableTransitionOptions requestOptions = new DrawableTransitionOptions();
        // A 100 ms cross-fade is used when Glide shows a new preview.
        requestOptions.crossFade(100);
        transformOptions = requestOptions;
        // The corner radius is a dimension resource converted to whole pixels. Both preview loads
        // apply it.
        roundedTransform = new RoundedCorners(context.getResources().getDimensionPixelOffset(R.dimen.image_radius));
        cropResultUri = null;
        // Until LoadControlsTask finishes, this empty list is what every
        // controls.get(cropPosition) call sees.
        controls = new ArrayList<>();
        findViewById(R.id.btn_ucrop_action).setOnClickListener(this);
        imagePreview = findViewById(R.id.image_preview);

        itemClickListener = (dialog, which) -> onSheetItemClicked(which);

        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        new LoadControlsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Sheet items: 0 choose and crop, 1 choose without crop, 2 back to the default icon.
     */
    public final void onSheetItemClicked(int which) {
        // Reset takes effect at once: it clears the flag and label, saves the list and blanks the
        // preview, without waiting for Save.
        if (which == 2) {
            imagePath = "";
            controls.get(cropPosition).flagged = false;
            controls.get(cropPosition).label = null;
            ControlSettings.saveControlItems(controls, prefs);
            imagePreview.setImageDrawable(null);
            return;
        }
        cropMode = which == 0;
        // Only the write permission is checked, but both storage permissions are requested. The
        // reply arrives in onRequestPermissionsResult under request code 0.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            openImagePicker();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 0);
        }
    }

    /**
     * Save: the chosen image becomes the control's icon.
     */
    public final void saveImage() {
        if (!TextUtils.isEmpty(imagePath)) {
            // flagged marks the control as using a custom image, and label holds the file path.
            controls.get(cropPosition).flagged = true;
            controls.get(cropPosition).label = imagePath;
            ControlSettings.saveControlItems(controls, prefs);
        }
        // Finishes whether or not anything was saved.
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only btn_ucrop_action is registered with this listener in onCreate.
        switch (view.getId()) {
            case R.id.btn_ucrop_action:
                ArrayList<IosSheetDialog.SheetItem> items = new ArrayList<>();
                items.add(new IosSheetDialog.SheetItem(getResources().getString(R.string.ucrop_action_choose_image), IosSheetDialog.SheetItem.defaultColor));
                items.add(new IosSheetDialog.SheetItem(getResources().getString(R.string.ucrop_action_choose_image_none_crop), IosSheetDialog.SheetItem.defaultColor));
                items.add(new IosSheetDialog.SheetItem(getResources().getString(R.string.ucrop_action_reset), IosSheetDialog.SheetItem.defaultColor));

                IosSheetDialog.IosSheetBuilder builder = new IosSheetDialog.IosSheetBuilder(this);
                builder.setItems(items, itemClickListener);
                builder.show();
                break;
        }
    }

    public final void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadControlsTask extends AsyncTask<Void, String, ArrayList<ControlItem>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public ArrayList<ControlItem> doInBackground(Void... voids) {
            // Runs off the main thread. onPostExecute stores the result.
            return ControlSettings.loadControlItems(context, prefs);
        }

        @Override
        public void onPostExecute(ArrayList<ControlItem> result) {
            super.onPostExecute(result);
            // Runs on the main thread and replaces the placeholder list. Any list the callbacks
            // fetched earlier is dropped.
            controls = result;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and crops return a code other than RESULT_OK and are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // We are using getData() to check if we have received image data or not.
                Uri uri = data.getData();
                if (uri != null) {
                    if (cropMode) {
                        // Also, check if we have received special position or not.
                        try {
                            if (cropPosition != -1) {
                                // Then, begin cropping...
                                String storage = Environment.getExternalStorageDirectory()
                                        .toString();
                                // Cropped icons are kept in a fixed folder under external storage.
                                // mkdirs also creates any missing parent folders.
                                File file = new File(storage + "/iOS Control Center/customize icon/");
                                if (!file.isDirectory()) {
                                    file.mkdirs();
                                }
                                // The name is keyed on the control's timestamp, so cropping the same
                                // control again overwrites the same file. If controls has no entry
                                // at cropPosition, get throws, and the catch below says the crop
                                // cannot start.
                                String fileName = "Customize shortcut_" +
                                        controls.get(cropPosition).timestamp + ".png";
                                File dest = new File(file, fileName);
                                DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

                                // The crop is forced to a square and capped at the screen size. On
                                // a 1080×2400 screen, the 1:1 result is therefore at most
                                // 1080×1080. UCrop answers with UCrop.REQUEST_CROP.
                                UCrop.of(uri, Uri.fromFile(dest))
                                        .withAspectRatio(1, 1)
                                        .withMaxResultSize(displaymetrics.widthPixels, displaymetrics.heightPixels)
                                        .start(this);
                            }
                        } catch (Exception ignored) {
                            Toast.makeText(this, "Can't crop image", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Tries the document path first and falls back to the content path. If both throw, imagePath is
                        // cleared, so an earlier pick is not saved in place of this one.
                        try {
                            // Using file path as imagePath...
                            imagePath = UriPathUtils.getPathFromDocumentUri(this, uri);
                        } catch (Exception ignored) {
                            // Using file path as imagePath...
                            try {
                                imagePath = UriPathUtils.getPathFromContentUri(this, uri);
                            } catch (Exception ex) {
                                imagePath = "";
                                try {
                                    ex.printStackTrace();
                                } catch (Exception ignored2) {
                                    ignored2.printStackTrace();
                                }
                            }

                        }

                        // The time-based signature gives each load a new cache key. The preview
                        // therefore refreshes even when the same path is loaded again.
                        RequestBuilder<Drawable> request = Glide.with(context)
                                .load(imagePath).apply(
                                        RequestOptions.bitmapTransform(roundedTransform).signature(new ObjectKey("" + System.currentTimeMillis()))
                                );
                        request.transition(transformOptions);
                        request.into(imagePreview);
                    }
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // The output is the file Uri built from dest, so getPath below yields its
                // filesystem path.
                cropResultUri = UCrop.getOutput(data);
                if (cropResultUri != null) {
                    RequestManager manager = Glide.with(context);
                    Uri resultUri = cropResultUri;
                    // Throws NullPointerException if Glide.with returned null.
                    Objects.requireNonNull(manager);
                    RequestBuilder<Drawable> builder = manager.load(resultUri);
                    RequestBuilder<Drawable> request = builder.apply(RequestOptions.bitmapTransform(roundedTransform).signature(new ObjectKey("" + System.currentTimeMillis())));
                    request.transition(transformOptions);
                    request.into(imagePreview);

                    // imagePath is set only after a successful crop. Save then stores the path of
                    // the cropped file.
                    imagePath = cropResultUri.getPath();
                } else {
                    Toast.makeText(this, "Can't crop image", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // grantResults[0] is the write permission, the first entry in the requested array.
                // The picker opens only if that one was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        // The broadcast is sent whether or not the user saved or reset anything.
        DragHelper.sendBroadcastAction("ACTION_UPDATE_DATA_CONTROL_SHORTCUT", context);
        super.onDestroy();
    }
}
