package com.selsalor.tools.controlcenterOS.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.gms.compat.a7;
import com.google.android.gms.compat.ej0;
import com.google.android.gms.compat.fj0;
import com.google.android.gms.compat.h0;
import com.google.android.gms.compat.ir0;
import com.google.android.gms.compat.jj0;
import com.google.android.gms.compat.jm0;
import com.google.android.gms.compat.l6;
import com.google.android.gms.compat.ok0;
import com.google.android.gms.compat.pl0;
import com.google.android.gms.compat.qo0;
import com.google.android.gms.compat.uv;
import com.google.android.gms.compat.vn0;
import com.google.android.gms.compat.xj0;
import com.google.android.gms.compat.xn0;
import com.google.android.gms.compat.zn0;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.widget.GridRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid screen listing apps that offer shortcut creation. A chosen shortcut comes back in
 * onActivityResult, its icon is written to a PNG, and the entry is appended to the stored control
 * list.
 */
public class SelectShortcutActivity extends xj0 {
    public static final int DEFAULT_FLAGS = 0;
    public final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    public GoogleProgressBar progressBar;
    public String logTag = "SAVE_IMAGE";
    public boolean permissionRequested = false;
    public Context context;
    public GridRecyclerView recyclerView;
    public pl0 adapter;
    public ArrayList<vn0> apps;
    public jm0 prefs;
    public pl0.a adapterListener;
    public uv adView;
    public FrameLayout adContainer;
    public ArrayList<xn0> shortcuts;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shortcut);
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            TextView backButton = (TextView) toolbar.findViewById(R.id.toolbar_btn_back);
            title.setText(getResources().getString(R.string.customize_controls_select_shortcut));
            backButton.setText(getResources().getString(R.string.customize_controls));
            backButton.setOnClickListener(new fj0(this));
            setSupportActionBar(toolbar);
            getSupportActionBar().m(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.context = this;
        this.prefs = qo0.g(this);
        ir0 itemAnimator = new ir0();
        this.shortcuts = h0.i.r0(this.context, this.prefs);
        this.recyclerView = (GridRecyclerView) findViewById(R.id.recyclerView_choose_app);
        this.progressBar = (GoogleProgressBar) findViewById(R.id.progress_loading);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3, 1, false));
        this.recyclerView.setItemAnimator(itemAnimator);
        this.apps = new ArrayList<>();
        this.adapterListener = new ej0(this);
        if (this.apps.isEmpty()) {
            new ok0(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Each call appends one entry and then persists the whole list. The entry's id is the
     * millisecond time the shortcut was created.
     */
    public final void addShortcut(zn0 shortcut) {
        ArrayList arrayList = this.shortcuts;
        arrayList.add(new xn0(shortcut.d, 2, null, shortcut, null, null));
        h0.i.X0(this.shortcuts, this.prefs);
        Toast.makeText(this.context, getString(R.string.shortcut_added), 1).show();
    }

    @SuppressLint({"StaticFieldLeak"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result (-1) for request 1235 is handled. Any exception in this block discards
        // the result, so no shortcut is added.
        if (resultCode == -1 && requestCode == 1235) {
            try {
                zn0 shortcut = new zn0();
                // Reads the legacy shortcut extras: the name, the target intent, then either a
                // bitmap or an icon resource.
                String label = data.getStringExtra("android.intent.extra.shortcut.NAME");
                Intent intent = (Intent) data.getParcelableExtra("android.intent.extra.shortcut.INTENT");
                // A null resolve result throws here, and the outer catch drops the shortcut.
                String packageName = this.context.getPackageManager().resolveActivity(intent, 0).activityInfo.packageName;
                // The same millisecond value serves as the shortcut id, the file name suffix and
                // the stored time string.
                long time = System.currentTimeMillis();
                shortcut.d = time;
                Bitmap bitmap = (Bitmap) data.getParcelableExtra("android.intent.extra.shortcut.ICON");
                if (bitmap != null) {
                    // Icon priority is the bitmap extra first, then the icon resource, then no
                    // icon with an empty path.
                    new BitmapShortcutTask(this, bitmap, time, null, shortcut, packageName, label, intent, time).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) data.getParcelableExtra("android.intent.extra.shortcut.ICON_RESOURCE");
                    if (iconResource != null) {
                        PackageManager manager = this.context.getPackageManager();
                        try {
                            Resources resources = manager.getResourcesForApplication(iconResource.packageName);
                            // resourceName must be a full "package:type/name" string because no
                            // type or package is passed. An unknown name yields id 0, and
                            // getDrawable then throws Resources.NotFoundException, which reaches
                            // the outer catch rather than the branch below.
                            new DrawableShortcutTask(this, null, time, resources.getDrawable(resources.getIdentifier(iconResource.resourceName, null, null)), shortcut, packageName, label, intent, time).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } catch (PackageManager.NameNotFoundException e) {
                            // If the icon's package is not installed, the shortcut is kept without
                            // an icon.
                            shortcut.g = "";
                            shortcut.f = packageName;
                            shortcut.e = label;
                            shortcut.j = intent != null ? intent.toUri(0) : "";
                            shortcut.i = String.valueOf(time);
                            addShortcut(shortcut);
                            e.printStackTrace();
                        }
                    } else {
                        shortcut.g = "";
                        shortcut.f = packageName;
                        shortcut.e = label;
                        shortcut.j = intent != null ? intent.toUri(0) : "";
                        shortcut.i = String.valueOf(time);
                        addShortcut(shortcut);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 23) {
            if (needsStoragePermission()) {
                l6.c(this, this.storagePermissions, 2089);
            }
        }
        new Handler().post(new jj0(this));
    }

    // True while either storage permission has not been granted.
    public boolean needsStoragePermission() {
        return a7.a(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0 || a7.a(this, "android.permission.READ_EXTERNAL_STORAGE") != 0;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onDestroy() {
        qo0.w("ACTION_UPDATE_DATA_CONTROL_SHORTCUT", this.context);
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item goes to the superclass; this one behaves like the back key.
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Leaves the screen if either permission is still denied after the prompt.
        if (requestCode == 2089 && Build.VERSION.SDK_INT >= 23 && needsStoragePermission()) {
            onBackPressed();
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    public class IconSaveTask extends AsyncTask {
        public final Drawable drawable;
        public final long timestamp;
        public Bitmap icon;

        public IconSaveTask(Bitmap icon, long timestamp, Drawable drawable) {
            this.icon = icon;
            this.timestamp = timestamp;
            this.drawable = drawable;
        }

        public Object doInBackground(Object[] params) {
            Drawable drawable = this.drawable;
            // A drawable, when given, takes precedence over the bitmap passed to the constructor.
            if (drawable != null) {
                Bitmap bitmap;
                if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                    // The drawable's own bitmap is used as is, without redrawing.
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                        // Drawables without an intrinsic size report -1, so they fall back to a
                        // 1x1 bitmap. A 48x48 icon gives a 48x48 ARGB_8888 bitmap of 9216 bytes.
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    } else {
                        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    }
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
                this.icon = bitmap;
            }
            String mPath = "";
            if (this.icon != null) {
                FileOutputStream out = null;
                File mFileTemp = null;
                try {
                    // Files go to a fixed folder on shared storage, which is why the screen asks
                    // for the storage permissions.
                    File mFolder = new File(Environment.getExternalStorageDirectory().toString() + "/iOS Control Center/icon_pack/");
                    if (!mFolder.isDirectory()) {
                        mFolder.mkdirs();
                    }
                    // Timestamp 42 gives "Shortcut_42.png". An existing file with that name is
                    // removed first.
                    mFileTemp = new File(mFolder, "Shortcut_" + this.timestamp + ".png");
                    File mNomedia = new File(mFolder, ".nomedia");
                    Log.i(SelectShortcutActivity.this.logTag, "" + mFileTemp);
                    if (mFileTemp.exists()) {
                        mFileTemp.delete();
                    }
                    out = new FileOutputStream(mFileTemp);
                    // PNG is lossless, so the quality value 100 has no effect.
                    this.icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    // The empty .nomedia file keeps the folder out of the media scanner. It is
                    // created only after a write completes.
                    if (!mNomedia.exists()) {
                        mNomedia.createNewFile();
                    }
                } catch (Exception e) {
                    Log.i(SelectShortcutActivity.this.logTag, e.getMessage());
                    e.printStackTrace();
                }
                mPath = mFileTemp.getPath();
            }
            return mPath;
        }

        public void finishSaving(String path) {
            super.onPostExecute(path);
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    public class ShortcutLoadTask extends AsyncTask {
        public String packageName = "";
        public String activityName = "";
        public Drawable icon = null;

        public void onPreExecute() {
            if (SelectShortcutActivity.this.progressBar != null) {
                SelectShortcutActivity.this.progressBar.setVisibility(0);
            }
            super.onPreExecute();
        }

        public Object doInBackground(Object[] params) {
            ArrayList<vn0> applist = new ArrayList();
            try {
                PackageManager manager = SelectShortcutActivity.this.context.getPackageManager();
                // Lists activities that answer CREATE_SHORTCUT, the ones able to hand back a
                // shortcut.
                List<ResolveInfo> availableActivities = manager.queryIntentActivities(new Intent("android.intent.action.CREATE_SHORTCUT"), 0);
                for (int i = 0; i < availableActivities.size(); i++) {
                    ResolveInfo app = (ResolveInfo) availableActivities.get(i);
                    this.packageName = app.activityInfo.packageName;
                    this.activityName = app.activityInfo.name;
                    this.icon = app.activityInfo.loadIcon(SelectShortcutActivity.this.context.getPackageManager());
                    // Unlike the app list, the second argument here is the activity name; the
                    // visible label goes into f.
                    vn0 shortcut = new vn0(this.packageName, this.activityName, this.icon);
                    shortcut.f = app.activityInfo.loadLabel(manager).toString();
                    shortcut.d = this.packageName.hashCode();
                    applist.add(shortcut);
                }
                Collections.sort(applist);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return applist;
        }

        public void finishLoading(ArrayList<vn0> result) {
            super.onPostExecute(result);
            if (SelectShortcutActivity.this.progressBar != null) {
                SelectShortcutActivity.this.progressBar.setVisibility(8);
            }
        }
    }
}
