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
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.compat.dr0;
import com.google.android.gms.compat.fu;
import com.google.android.gms.compat.gr;
import com.google.android.gms.compat.h0;
import com.google.android.gms.compat.jj;
import com.google.android.gms.compat.jm0;
import com.google.android.gms.compat.kj0;
import com.google.android.gms.compat.lj0;
import com.google.android.gms.compat.lt;
import com.google.android.gms.compat.mj0;
import com.google.android.gms.compat.mq0;
import com.google.android.gms.compat.ok;
import com.google.android.gms.compat.qo0;
import com.google.android.gms.compat.rk0;
import com.google.android.gms.compat.uk;
import com.google.android.gms.compat.vk;
import com.google.android.gms.compat.xj0;
import com.google.android.gms.compat.xn0;
import com.selsalor.tools.controlcenterOS.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Screen for choosing a custom image for one control. The image is either cropped to a square with
 * UCrop or used as picked, and is shown in imagePreview.
 */
public class UCropActivity extends xj0 implements View.OnClickListener {
    public ImageView imagePreview;
    public Uri cropResultUri;
    /**
     * -1 means no position was passed. The cropping path is then skipped.
     */
    public int cropPosition = -1;
    public Context context;
    public jj placeholderOptions;
    public TextView titleView;
    public ArrayList<xn0> controls;
    public jm0 prefs;
    public boolean cropMode = true;
    public String imagePath = "";
    public dr0 roundedTransform;
    public gr transformOptions;
    public DialogInterface.OnClickListener itemClickListener;

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the key is missing but the bundle exists, so the first control
            // gets picked rather than -1.
            cropPosition = bundle.getInt("crop_position");
        }
        setContentView(R.layout.activity_ucrop);
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            titleView = toolbar.findViewById(R.id.toolbar_title);
            TextView btnBack = toolbar.findViewById(R.id.toolbar_btn_back);
            TextView menuRight = toolbar.findViewById(R.id.toolbar_menu_right);
            titleView.setText(getResources().getString(R.string.customize_controls_custom_image));
            btnBack.setText(getResources().getString(R.string.customize_controls));
            menuRight.setVisibility(View.VISIBLE);
            menuRight.setText(getResources().getString(R.string.ucrop_action_save));
            btnBack.setOnClickListener(new mj0(this));
            menuRight.setOnClickListener(new lj0(this));

            setSupportActionBar(toolbar);
            getSupportActionBar().m(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        context = this;
        prefs = qo0.g(this);
        placeholderOptions = jj.b;
        gr requestOptions = new gr();
        requestOptions.b(100);
        transformOptions = requestOptions;
        roundedTransform = new dr0(context.getResources().getDimensionPixelOffset(R.dimen.image_radius), 0);
        cropResultUri = null;
        controls = new ArrayList<>();
        findViewById(R.id.btn_ucrop_action).setOnClickListener(this);
        imagePreview = findViewById(R.id.image_preview);

        itemClickListener = new kj0(this);

        // THREAD_POOL_EXECUTOR lets this load run in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor.
        new rk0(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ucrop_action:
                ArrayList<mq0.b> items = new ArrayList<>();
                items.add(new mq0.b(getResources().getString(R.string.ucrop_action_choose_image), mq0.b.c));
                items.add(new mq0.b(getResources().getString(R.string.ucrop_action_choose_image_none_crop), mq0.b.c));
                items.add(new mq0.b(getResources().getString(R.string.ucrop_action_reset), mq0.b.c));

                mq0.a builder = new mq0.a(this);
                builder.d = items;
                builder.e = itemClickListener;
                builder.a();
                break;
        }
    }

    public final void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Request code 1 is the one onActivityResult treats as an image pick.
        startActivityForResult(intent, 1);
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadControlsTask extends AsyncTask<Void, String, ArrayList<xn0>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public ArrayList<xn0> doInBackground(Void... voids) {
            // Runs off the main thread. The result is not stored by onPostExecute.
            return h0.i.q0(context, prefs);
        }

        @Override
        public void onPostExecute(ArrayList<xn0> result) {
            super.onPostExecute(result);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // We are using getData() to check if we have received image data or not.
                Uri uri = data.getData();
                if (uri != null) {
                    // cropMode true sends the image through UCrop. Otherwise it is previewed
                    // directly from a resolved file path.
                    if (cropMode) {
                        // Also, check if we have received special position or not.
                        try {
                            if (cropPosition != -1) {
                                // Then, begin cropping...
                                String storage = Environment.getExternalStorageDirectory()
                                        .toString();
                                // The mkdirs result is not checked. If the folder can't be made,
                                // UCrop fails on its own when writing dest.
                                File file = new File(storage + "/iOS Control Center/customize icon/");
                                if (!file.isDirectory()) {
                                    file.mkdirs();
                                }
                                // The name is keyed on the control's d, so cropping the same
                                // control again overwrites the same file. If controls has no entry
                                // at cropPosition, get throws, the catch below swallows it, and no
                                // crop starts.
                                String fileName = "Customize shortcut_" +
                                        controls.get(cropPosition).d + ".png";
                                File dest = new File(file, fileName);
                                DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

                                // The 1:1 ratio forces a square icon, and the output is capped at
                                // screen size. UCrop reports back with request code 69.
                                UCrop.of(uri, Uri.fromFile(dest))
                                        .withAspectRatio(1, 1)
                                        .withMaxResultSize(displaymetrics.widthPixels, displaymetrics.heightPixels)
                                        .start(this);
                            }
                        } catch (Exception ignored) {
                        }
                    } else {
                        // Tries o0 first and falls back to n0. If both throw, imagePath keeps its
                        // previous value, which is "" on first use.
                        try {
                            // Using file path as imagePath...
                            imagePath = h0.i.o0(this, uri);
                        } catch (Exception ignored) {
                            // Using file path as imagePath...
                            try {
                                imagePath = h0.i.n0(this, uri);
                            } catch (Exception ex) {
                                try {
                                    ex.printStackTrace();
                                } catch (Exception ignored2) {
                                    ignored2.printStackTrace();
                                }
                            }

                        }

                        uk request = ok.d(context)
                                .m(imagePath).a(
                                        lt.t(roundedTransform).n(new fu("" + System.currentTimeMillis()))
                                );
                        request.B(transformOptions);
                        request.w(imagePreview);
                    }
                }
            } else if (requestCode == 69) {
                // 69 is UCrop's request code. getOutput gives null when the crop produced no
                // output.
                cropResultUri = UCrop.getOutput(data);
                if (cropResultUri != null) {
                    vk manager = ok.d(context);
                    Uri resultUri = cropResultUri;
                    // Throws NullPointerException if ok.d returned null.
                    Objects.requireNonNull(manager);
                    uk builder = new uk(manager.d, manager, Drawable.class, manager.e);
                    builder.I = resultUri;
                    builder.L = true;
                    uk request = builder.a(lt.t(roundedTransform).n(new fu("" + System.currentTimeMillis())));
                    request.B(transformOptions);
                    request.w(imagePreview);

                    // From here on, imagePath points at the cropped file under the customize icon
                    // folder.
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
                // Only the first permission is checked. A denial or an empty result does nothing.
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
        // Runs on every exit, whether or not an image was chosen.
        qo0.w("ACTION_UPDATE_DATA_CONTROL_SHORTCUT", context);
        super.onDestroy();
    }
}
