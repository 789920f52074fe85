/*
 * Lists the device's launcher activities in a grid and, on a tap, appends that app as a new
 * control to the stored control list. Loading runs in AppLoadTask: its pre-execute step shows the
 * progress bar and prepares an icon pack, and the background step queries and sorts the apps. The
 * anonymous subclass in onCreate then hides the bar and installs the adapter. Each resume checks
 * storage permission and rebuilds the banner ad, and destroying the screen sends an update
 * broadcast.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.android.gms.compat.AppListAdapter;
import com.google.android.gms.compat.ControlItem;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.FolderAppItem;
import com.google.android.gms.compat.IconPackManager;
import com.google.android.gms.compat.PlayerSettings;
import com.google.android.gms.compat.PopupAdActivity;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.widget.GridRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectAppsActivity extends PopupAdActivity {
    public Context context;
    public GridRecyclerView recyclerView;
    public AppListAdapter adapter;
    /**
     * Starts empty and is replaced by the loaded list when the task finishes; the adapter reads
     * from that same list.
     */
    public ArrayList<FolderAppItem> apps;
    public PlayerSettings prefs;
    public final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    public GoogleProgressBar progressBar;
    public boolean permissionRequested = false;
    public AppListAdapter.OnAppListClickListener adapterListener;
    public DefaultItemAnimator itemAnimator;
    /**
     * The saved control list, loaded once in onCreate; each tap appends to it and writes the whole
     * list back.
     */
    public ArrayList<ControlItem> controls;
    public AdView adView;
    public FrameLayout adContainer;

    /**
     * Toolbar setup sits in a try block, so a missing view or action bar only logs a stack trace
     * while the list and loader below still run.
     */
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
        // Loaded before the app list, so any tap has a list to append to.
        this.controls = ControlSettings.loadControlItemsOrDefault(this.context, this.prefs);
        this.recyclerView = (GridRecyclerView) findViewById(R.id.recyclerView_choose_app);
        this.progressBar = (GoogleProgressBar) findViewById(R.id.progress_loading);
        this.itemAnimator = new DefaultItemAnimator();
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3, 1, false));
        this.recyclerView.setItemAnimator(this.itemAnimator);
        this.apps = new ArrayList<>();
        // The click position is ignored; only the tapped app is added.
        this.adapterListener = (position, app) -> addApp(app);
        // apps was just set to a new empty list, so the load always starts on creation.
        if (this.apps.isEmpty()) {
            new AppLoadTask() {
                @Override
                public void onPostExecute(Object result) {
                    // finishLoading runs first to hide the progress bar. The result list then
                    // becomes apps and backs a new adapter, and the layout animation plays once
                    // that adapter is set.
                    finishLoading((ArrayList<FolderAppItem>) result);
                    apps = (ArrayList<FolderAppItem>) result;
                    adapter = new AppListAdapter(apps, context, adapterListener);
                    recyclerView.setAdapter(adapter);
                    DragHelper.runLayoutAnimation(recyclerView);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * A tapped app is appended to the stored control list.
     */
    public final void addApp(FolderAppItem app) {
        // The id comes from the current time in milliseconds. The second argument is 3 here, while
        // addShortcut in SelectShortcutActivity passes 2 and puts its item in the fourth slot
        // instead of the fifth. Tapping the same app twice adds two entries, and the whole list is
        // saved on every tap.
        controls.add(new ControlItem(System.currentTimeMillis(), 3, null, null, app, null));
        ControlSettings.saveControlItems(controls, prefs);
        Toast.makeText(context, getString(R.string.shortcut_added), 1).show();
    }

    public void onResume() {
        super.onResume();
        // The runtime request applies only from API 23 and repeats on every resume while either
        // permission is missing; 2089 ties the answer to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            if (needsStoragePermission()) {
                ActivityCompat.requestPermissions(this, this.storagePermissions, 2089);
            }
        }
        // Posting defers the ad setup until after the current message. Any earlier AdView is
        // destroyed before a new one replaces it, and the banner enters the container only once it
        // has loaded, replacing whatever the container held.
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

    public void onDestroy() {
        // The broadcast goes out every time the screen is destroyed, whether or not an app was
        // added; additions were already saved when tapped.
        DragHelper.sendBroadcastAction("ACTION_UPDATE_DATA_CONTROL_SHORTCUT", this.context);
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the item with id 16908332 closes the screen; other items go to the superclass.
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If storage permission is still missing after request 2089 returns, the screen closes.
        if (requestCode == 2089 && Build.VERSION.SDK_INT >= 23 && needsStoragePermission()) {
            finish();
        }
    }

    /**
     * Loads launcher apps off the main thread. The state fields are overwritten for each activity
     * in the loop, so once it ends they hold only the last item.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class AppLoadTask extends AsyncTask {
        public String packageName = "";
        public String label = "";
        public String activityName = "";
        public Drawable icon = null;
        public String iconPackName;
        public IconPackManager.IconPack iconPackHandler;
        public boolean iconPackEnabled;

        public void onPreExecute() {
            // Runs on the main thread before the background step; icon pack support counts as on
            // only when the stored setting is exactly 1.
            this.iconPackEnabled = ControlSettings.getIntSetting(SelectAppsActivity.this.prefs, "ENABLE_SUPPORT_ICON_PACK", 0) == 1;
            if (SelectAppsActivity.this.progressBar != null) {
                SelectAppsActivity.this.progressBar.setVisibility(View.VISIBLE);
            }
            // The handler is built once per task, even when pack support is off; the background
            // step uses it only when support is enabled and the pack name is not DEFAULT.
            if (this.iconPackHandler == null) {
                this.iconPackName = ControlSettings.getStringSetting(SelectAppsActivity.this.prefs, "BAR_ICON_PACK", "DEFAULT");
                IconPackManager pack = new IconPackManager();
                pack.context = SelectAppsActivity.this.context;
                this.iconPackHandler = pack.newPack(this.iconPackName);
            }
            super.onPreExecute();
        }

        public Object doInBackground(Object[] params) {
            ArrayList<FolderAppItem> applist = new ArrayList<>();
            try {
                PackageManager manager = SelectAppsActivity.this.context.getPackageManager();
                Intent intent = new Intent("android.intent.action.MAIN", null);
                intent.addCategory("android.intent.category.LAUNCHER");
                // Matches activities that handle MAIN with the LAUNCHER category, so an app with
                // two launcher activities yields two entries.
                List<ResolveInfo> availableActivities = manager.queryIntentActivities(intent, 0);
                for (int i = 0; i < availableActivities.size(); i++) {
                    this.packageName = ((ResolveInfo) availableActivities.get(i)).activityInfo.packageName;
                    this.activityName = ((ResolveInfo) availableActivities.get(i)).activityInfo.name;
                    this.label = ((ResolveInfo) availableActivities.get(i)).activityInfo.loadLabel(manager).toString();
                    this.icon = ((ResolveInfo) availableActivities.get(i)).activityInfo.loadIcon(SelectAppsActivity.this.context.getPackageManager());
                    if (this.iconPackEnabled && !this.iconPackName.equals("DEFAULT")) {
                        IconPackManager.IconPack handler = this.iconPackHandler;
                        if (handler != null) {
                            // The system icon is passed along with the activity and package names,
                            // and the pack's result replaces it.
                            this.icon = handler.getIconFor(this.activityName, this.packageName, this.icon);
                        }
                    }
                    FolderAppItem app = new FolderAppItem(this.packageName, this.label, this.icon);
                    // id is the package name's hash, so entries from one package share an id;
                    // className keeps the activity name.
                    app.id = this.packageName.hashCode();
                    app.className = this.activityName;
                    applist.add(app);
                }
                // Order is whatever FolderAppItem's comparison defines. If anything throws inside the loop,
                // the catch below returns the entries gathered so far, unsorted.
                Collections.sort(applist);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return applist;
        }

        // Called from the onPostExecute override in onCreate; the progress bar is hidden even when
        // the list is empty.
        public void finishLoading(ArrayList<FolderAppItem> result) {
            super.onPostExecute(result);
            if (SelectAppsActivity.this.progressBar != null) {
                SelectAppsActivity.this.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
