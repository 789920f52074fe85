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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.gms.compat.a7;
import com.google.android.gms.compat.ch0;
import com.google.android.gms.compat.h0;
import com.google.android.gms.compat.il0;
import com.google.android.gms.compat.ir0;
import com.google.android.gms.compat.jm0;
import com.google.android.gms.compat.l6;
import com.google.android.gms.compat.lk0;
import com.google.android.gms.compat.po0;
import com.google.android.gms.compat.qo0;
import com.google.android.gms.compat.uv;
import com.google.android.gms.compat.vn0;
import com.google.android.gms.compat.xi0;
import com.google.android.gms.compat.xj0;
import com.google.android.gms.compat.xn0;
import com.google.android.gms.compat.yi0;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.widget.GridRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Grid screen listing launcher activities. The list is loaded in the background when the screen is
 * created.
 */
public class SelectAppsActivity extends xj0 {
    public Context context;
    public GridRecyclerView recyclerView;
    public il0 adapter;
    public ArrayList<vn0> apps;
    public jm0 prefs;
    public final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    public GoogleProgressBar progressBar;
    public boolean permissionRequested = false;
    public il0.a adapterListener;
    public ir0 itemAnimator;
    public ArrayList<xn0> controls;
    public uv adView;
    public FrameLayout adContainer;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shortcut);
        // Toolbar setup is wrapped so that a missing view or action bar only skips the header. The
        // list below still loads.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            TextView backButton = (TextView) toolbar.findViewById(R.id.toolbar_btn_back);
            title.setText(getResources().getString(R.string.customize_controls_select_shortcut));
            backButton.setText(getResources().getString(R.string.customize_controls));
            backButton.setOnClickListener(new yi0(this));
            setSupportActionBar(toolbar);
            getSupportActionBar().m(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.context = this;
        this.prefs = qo0.g(this);
        this.controls = h0.i.r0(this.context, this.prefs);
        this.recyclerView = (GridRecyclerView) findViewById(R.id.recyclerView_choose_app);
        this.progressBar = (GoogleProgressBar) findViewById(R.id.progress_loading);
        this.itemAnimator = new ir0();
        // Three columns, vertical, not reversed.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 3, 1, false));
        this.recyclerView.setItemAnimator(this.itemAnimator);
        this.apps = new ArrayList<>();
        this.adapterListener = new xi0(this);
        // The list was created empty just above, so the background load always starts on create.
        if (this.apps.isEmpty()) {
            new lk0(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 23) {
            // The prompt is shown again on every resume while either permission is missing. The
            // request code must match the one checked in onRequestPermissionsResult.
            if (needsStoragePermission()) {
                l6.c(this, this.storagePermissions, 2089);
            }
        }
        new Handler().post(new ch0(this));
    }

    // True while either storage permission has not been granted.
    public boolean needsStoragePermission() {
        return a7.a(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0 || a7.a(this, "android.permission.READ_EXTERNAL_STORAGE") != 0;
    }

    public void onDestroy() {
        // Runs on every destroy, including one caused by a configuration change.
        qo0.w("ACTION_UPDATE_DATA_CONTROL_SHORTCUT", this.context);
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Closes the screen if either permission is still denied after the prompt.
        if (requestCode == 2089 && Build.VERSION.SDK_INT >= 23 && needsStoragePermission()) {
            finish();
        }
    }

    /**
     * packageName, label, activityName and icon are overwritten for each activity in the loop, so
     * after a run they hold only the last entry.
     */
    @SuppressLint({"StaticFieldLeak"})
    public class AppLoadTask extends AsyncTask {
        public String packageName = "";
        public String label = "";
        public String activityName = "";
        public Drawable icon = null;
        public String iconPackName;
        public po0.a iconPackHandler;
        public boolean iconPackEnabled;

        // Runs on the main thread before doInBackground. A stored value of 1 turns icon packs on,
        // and the pack handler is built at most once per task.
        public void onPreExecute() {
            this.iconPackEnabled = h0.i.d0(SelectAppsActivity.this.prefs, "ENABLE_SUPPORT_ICON_PACK", 0) == 1;
            if (SelectAppsActivity.this.progressBar != null) {
                SelectAppsActivity.this.progressBar.setVisibility(0);
            }
            if (this.iconPackHandler == null) {
                this.iconPackName = h0.i.Z(SelectAppsActivity.this.prefs, "BAR_ICON_PACK", "DEFAULT");
                po0 pack = new po0();
                pack.b = SelectAppsActivity.this.context;
                this.iconPackHandler = pack.a(this.iconPackName);
            }
            super.onPreExecute();
        }

        public Object doInBackground(Object[] params) {
            ArrayList<vn0> applist = new ArrayList<>();
            try {
                PackageManager manager = SelectAppsActivity.this.context.getPackageManager();
                Intent intent = new Intent("android.intent.action.MAIN", null);
                intent.addCategory("android.intent.category.LAUNCHER");
                List<ResolveInfo> availableActivities = manager.queryIntentActivities(intent, 0);
                for (int i = 0; i < availableActivities.size(); i++) {
                    this.packageName = ((ResolveInfo) availableActivities.get(i)).activityInfo.packageName;
                    this.activityName = ((ResolveInfo) availableActivities.get(i)).activityInfo.name;
                    this.label = ((ResolveInfo) availableActivities.get(i)).activityInfo.loadLabel(manager).toString();
                    this.icon = ((ResolveInfo) availableActivities.get(i)).activityInfo.loadIcon(SelectAppsActivity.this.context.getPackageManager());
                    // The system icon is replaced only when packs are enabled and a pack other
                    // than "DEFAULT" is chosen. The loaded icon is passed to the handler along
                    // with both names.
                    if (this.iconPackEnabled && !this.iconPackName.equals("DEFAULT")) {
                        po0.a handler = this.iconPackHandler;
                        if (handler != null) {
                            this.icon = handler.a(this.activityName, this.packageName, this.icon);
                        }
                    }
                    vn0 app = new vn0(this.packageName, this.label, this.icon);
                    // The id comes from the package name, so two launcher activities of one
                    // package share it. For example, "a".hashCode() is 97.
                    app.d = this.packageName.hashCode();
                    app.h = this.activityName;
                    applist.add(app);
                }
                // Order is whatever vn0's comparison defines. If anything throws inside the loop,
                // the catch below returns the entries gathered so far, unsorted.
                Collections.sort(applist);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return applist;
        }

        public void finishLoading(ArrayList<vn0> result) {
            super.onPostExecute(result);
            if (SelectAppsActivity.this.progressBar != null) {
                // 8 hides the bar; the 0 in onPreExecute shows it.
                SelectAppsActivity.this.progressBar.setVisibility(8);
            }
        }
    }
}
