/*
 * Lets the user pick an activity that offers the CREATE_SHORTCUT action, launches it, and stores
 * the shortcut it returns as a new control. ShortcutLoadTask lists those activities into the grid;
 * a tap starts the chosen one for request 1235, and onActivityResult reads the returned name,
 * intent and icon. A bitmap icon goes to BitmapShortcutTask, and an icon resource, loaded as a
 * drawable, goes to DrawableShortcutTask. Both run IconSaveTask's PNG write in the background and
 * then call addShortcut, while a shortcut without a usable icon is added at once with an empty
 * icon path.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.compat.ActionItem;
import com.google.android.gms.compat.AppListAdapter2;
import com.google.android.gms.compat.ControlItem;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.FolderAppItem;
import com.google.android.gms.compat.PlayerSettings;
import com.google.android.gms.compat.PopupAdActivity;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.widget.GridRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectShortcutActivity extends PopupAdActivity {
    public static final int DEFAULT_FLAGS = 0;
    public final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    public GoogleProgressBar progressBar;
    /**
     * Tag for the icon-save log lines, read by IconSaveTask.
     */
    public String logTag = "SAVE_IMAGE";
    public boolean permissionRequested = false;
    public Context context;
    public GridRecyclerView recyclerView;
    public AppListAdapter2 adapter;
    public ArrayList<FolderAppItem> apps;
    public PlayerSettings prefs;
    public AppListAdapter2.OnItemClickListener adapterListener;
    public AdView adView;
    public FrameLayout adContainer;
    /**
     * The saved control list, loaded in onCreate; addShortcut appends to it and writes the whole
     * list back.
     */
    public ArrayList<ControlItem> shortcuts;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shortcut);
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            TextView backButton = (TextView) toolbar.findViewById(R.id.toolbar_btn_back);
            title.setText(getResources().getString(R.string.customize_controls_select_shortcut));
            backButton.setText(getResources().getString(R.string.customize_controls));
            backButton.setOnClickListener(v -> onBackPressed());
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.context = this;
        this.prefs = DragHelper.getPrefs(this);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Loaded before any result can arrive, since addShortcut appends to this list.
        this.shortcuts = ControlSettings.loadControlItemsOrDefault(this.context, this.prefs);
        this.recyclerView = (GridRecyclerView) findViewById(R.id.recyclerView_choose_app);
        this.progressBar = (GoogleProgressBar) findViewById(R.id.progress_loading);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3, 1, false));
        this.recyclerView.setItemAnimator(itemAnimator);
        this.apps = new ArrayList<>();
        // The grid holds the activity name as label; the provider's own screen creates the shortcut.
        this.adapterListener = (position, app) -> startActivityForResult(new Intent("android.intent.action.CREATE_SHORTCUT").setComponent(new ComponentName(app.packageName, app.label)), 1235);
        if (this.apps.isEmpty()) {
            new ShortcutLoadTask() {
                @Override
                public void onPostExecute(Object result) {
                    // The progress bar is hidden before the result becomes apps and backs a new
                    // adapter.
                    finishLoading((ArrayList<FolderAppItem>) result);
                    apps = (ArrayList<FolderAppItem>) result;
                    adapter = new AppListAdapter2(apps, context, adapterListener);
                    recyclerView.setAdapter(adapter);
                    DragHelper.runLayoutAnimation(recyclerView);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * The ControlItem reuses the shortcut's id, which is set from the creation time, and carries
     * the ActionItem in its fourth slot with 2 as the second argument. On the bitmap and drawable
     * paths, this runs from the task's onPostExecute on the main thread after the PNG is written.
     */
    public final void addShortcut(ActionItem shortcut) {
        ArrayList arrayList = this.shortcuts;
        arrayList.add(new ControlItem(shortcut.id, 2, null, shortcut, null, null));
        ControlSettings.saveControlItems(this.shortcuts, this.prefs);
        Toast.makeText(this.context, getString(R.string.shortcut_added), 1).show();
    }

    @SuppressLint({"StaticFieldLeak"})
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result (-1) for request 1235 is handled. Any other exception in this block
        // discards the result, and the user is told the shortcut's app was not found.
        if (resultCode == RESULT_OK && requestCode == 1235) {
            try {
                ActionItem shortcut = new ActionItem();
                // A missing NAME leaves the label null, while a null data intent throws here and
                // ends in the not-found message.
                String label = data.getStringExtra("android.intent.extra.shortcut.NAME");
                // This intent is resolved next to find the owning package, and the same intent
                // becomes the stored URI through toUri(0).
                Intent intent = (Intent) data.getParcelableExtra("android.intent.extra.shortcut.INTENT");
                // A null resolve result throws here, and the outer catch drops the shortcut with a
                // message.
                String packageName = this.context.getPackageManager().resolveActivity(intent, 0).activityInfo.packageName;
                // The same millisecond time serves as the shortcut id, the icon file name suffix
                // and the icon signature; for a time of 1234 the file is Shortcut_1234.png.
                long time = System.currentTimeMillis();
                shortcut.id = time;
                Bitmap bitmap = (Bitmap) data.getParcelableExtra("android.intent.extra.shortcut.ICON");
                // A bitmap icon takes precedence; the icon resource is read only when no bitmap
                // was returned.
                if (bitmap != null) {
                    // time is passed twice: once as the file timestamp for the save and once as
                    // the signature set afterward.
                    new BitmapShortcutTask(this, bitmap, time, null, shortcut, packageName, label, intent, time).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) data.getParcelableExtra("android.intent.extra.shortcut.ICON_RESOURCE");
                    if (iconResource != null) {
                        PackageManager manager = this.context.getPackageManager();
                        try {
                            Resources resources = manager.getResourcesForApplication(iconResource.packageName);
                            // resourceName must be a full "package:type/name" string because no
                            // type or package is passed. An unknown name yields id 0, and
                            // getDrawable then throws Resources.NotFoundException, which the
                            // branch below handles like a missing package.
                            new DrawableShortcutTask(this, null, time, resources.getDrawable(resources.getIdentifier(iconResource.resourceName, null, null)), shortcut, packageName, label, intent, time).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                            // If the icon's package is not installed or the icon is not found, the
                            // shortcut is kept without an icon.
                            shortcut.iconPath = "";
                            shortcut.packageName = packageName;
                            shortcut.name = label;
                            shortcut.uri = intent != null ? intent.toUri(0) : "";
                            shortcut.iconSignature = String.valueOf(time);
                            addShortcut(shortcut);
                            e.printStackTrace();
                        }
                    } else {
                        // Neither a bitmap nor a resource came back, so the shortcut is stored
                        // right away with an empty icon path.
                        shortcut.iconPath = "";
                        shortcut.packageName = packageName;
                        shortcut.name = label;
                        shortcut.uri = intent != null ? intent.toUri(0) : "";
                        shortcut.iconSignature = String.valueOf(time);
                        addShortcut(shortcut);
                    }
                }
            } catch (Exception ignored) {
                Toast.makeText(this.context, getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 23) {
            // Requested on every resume from API 23 while either permission is missing, since the
            // icon files are written to external storage; 2089 ties the answer to
            // onRequestPermissionsResult.
            if (needsStoragePermission()) {
                ActivityCompat.requestPermissions(this, this.storagePermissions, 2089);
            }
        }
        // Runs after the current message. Any earlier AdView is destroyed before a new one is
        // built, and the banner joins the container only once it has loaded, replacing what the
        // container held.
        new Handler().post(() -> {
            adContainer = findViewById(R.id.banner_ads_container);
            if (adView != null) adView.destroy();
            adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        });
    }

    // True while either storage permission has not been granted.
    public boolean needsStoragePermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onDestroy() {
        // Broadcast on every destroy, whether or not a shortcut was added; additions were saved
        // when they were made.
        DragHelper.sendBroadcastAction("ACTION_UPDATE_DATA_CONTROL_SHORTCUT", this.context);
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the item with id 16908332 goes back; other items go to the superclass.
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If permission is still missing after request 2089 returns, the screen goes back.
        if (requestCode == 2089 && Build.VERSION.SDK_INT >= 23 && needsStoragePermission()) {
            onBackPressed();
        }
    }

    /**
     * Turns a drawable or bitmap into a PNG file off the main thread and returns its path, or the
     * empty string when there is no icon or the write fails. Subclasses pass either a bitmap or a
     * drawable; a drawable wins, since it overwrites icon.
     */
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
            // A BitmapDrawable that has a bitmap is reused as is. Any other drawable is drawn into
            // a new ARGB_8888 bitmap of its intrinsic size, for example 48 by 48, or 1 by 1 when
            // it reports no positive size, such as -1.
            Drawable drawable = this.drawable;
            if (drawable != null) {
                Bitmap bitmap;
                if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    } else {
                        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    }
                    Canvas canvas = new Canvas(bitmap);
                    // Without bounds that match the canvas, the drawable would draw at its
                    // previous bounds, which start empty.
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
                    // Files go under the external storage root in the folder named here, which is
                    // created along with its parents when missing.
                    File mFolder = new File(Environment.getExternalStorageDirectory().toString() + "/iOS Control Center/icon_pack/");
                    if (!mFolder.isDirectory()) {
                        mFolder.mkdirs();
                    }
                    // The name is Shortcut_ plus the timestamp, so a second save with the same
                    // timestamp replaces the first file after the delete below.
                    mFileTemp = new File(mFolder, "Shortcut_" + this.timestamp + ".png");
                    File mNomedia = new File(mFolder, ".nomedia");
                    Log.i(SelectShortcutActivity.this.logTag, "" + mFileTemp);
                    if (mFileTemp.exists()) {
                        mFileTemp.delete();
                    }
                    out = new FileOutputStream(mFileTemp);
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    this.icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    // The path is set only after the stream closes, so a throw before this point
                    // leaves the empty string.
                    mPath = mFileTemp.getPath();
                    // The .nomedia file is made after the icon is written; if creating it throws,
                    // the path was already set and is still returned.
                    if (!mNomedia.exists()) {
                        mNomedia.createNewFile();
                    }
                } catch (Exception e) {
                    Log.i(SelectShortcutActivity.this.logTag, e.getMessage());
                    e.printStackTrace();
                    // A failed write returns no path, and its stream is still closed.
                    try {
                        if (out != null) out.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return mPath;
        }

        // Subclasses call this from their onPostExecute before using the path; it only calls the
        // default onPostExecute.
        public void finishSaving(String path) {
            super.onPostExecute(path);
        }
    }

    /**
     * Lists activities that handle CREATE_SHORTCUT, sorted by FolderAppItem's comparison; an
     * exception partway through the loop returns what was gathered so far, unsorted.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class ShortcutLoadTask extends AsyncTask {
        public String packageName = "";
        public String activityName = "";
        public Drawable icon = null;

        // Runs on the main thread, showing the progress bar before the background query starts.
        public void onPreExecute() {
            if (SelectShortcutActivity.this.progressBar != null) {
                SelectShortcutActivity.this.progressBar.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        public Object doInBackground(Object[] params) {
            ArrayList<FolderAppItem> applist = new ArrayList();
            try {
                PackageManager manager = SelectShortcutActivity.this.context.getPackageManager();
                List<ResolveInfo> availableActivities = manager.queryIntentActivities(new Intent("android.intent.action.CREATE_SHORTCUT"), 0);
                for (int i = 0; i < availableActivities.size(); i++) {
                    ResolveInfo app = (ResolveInfo) availableActivities.get(i);
                    this.packageName = app.activityInfo.packageName;
                    this.activityName = app.activityInfo.name;
                    this.icon = app.activityInfo.loadIcon(SelectShortcutActivity.this.context.getPackageManager());
                    // Unlike the app list, the second argument here is the activity name; the
                    // visible label goes into appName.
                    FolderAppItem shortcut = new FolderAppItem(this.packageName, this.activityName, this.icon);
                    shortcut.appName = app.activityInfo.loadLabel(manager).toString();
                    // id is the package name's hash, so two shortcut providers from one package
                    // share an id.
                    shortcut.id = this.packageName.hashCode();
                    applist.add(shortcut);
                }
                Collections.sort(applist);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return applist;
        }

        // Called from the onPostExecute override in onCreate; the bar is hidden even when the list
        // is empty.
        public void finishLoading(ArrayList<FolderAppItem> result) {
            super.onPostExecute(result);
            if (SelectShortcutActivity.this.progressBar != null) {
                SelectShortcutActivity.this.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
