package com.selsalor.tools.controlcenterOS.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.compat.a7;
import com.google.android.gms.compat.ak0;
import com.google.android.gms.compat.ao0;
import com.google.android.gms.compat.bk0;
import com.google.android.gms.compat.d0;
import com.google.android.gms.compat.dk0;
import com.google.android.gms.compat.h0;
import com.google.android.gms.compat.hh0;
import com.google.android.gms.compat.ih0;
import com.google.android.gms.compat.io0;
import com.google.android.gms.compat.jh0;
import com.google.android.gms.compat.jm0;
import com.google.android.gms.compat.kn0;
import com.google.android.gms.compat.kr0;
import com.google.android.gms.compat.l6;
import com.google.android.gms.compat.mh0;
import com.google.android.gms.compat.ml0;
import com.google.android.gms.compat.nh0;
import com.google.android.gms.compat.nl0;
import com.google.android.gms.compat.oh0;
import com.google.android.gms.compat.po0;
import com.google.android.gms.compat.ql0;
import com.google.android.gms.compat.qo0;
import com.google.android.gms.compat.rv;
import com.google.android.gms.compat.s0;
import com.google.android.gms.compat.sv;
import com.google.android.gms.compat.uv;
import com.google.android.gms.compat.wn0;
import com.google.android.gms.compat.xg0;
import com.google.android.gms.compat.xj0;
import com.google.android.gms.compat.xn0;
import com.google.android.gms.compat.yf0;
import com.google.android.gms.compat.zf0;
import com.google.android.gms.compat.zj0;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for arranging control shortcuts and choosing an icon pack. The shortcut receiver is
 * registered in onCreate and released in onDestroy.
 */
public class CustomizeControl extends xj0 implements kn0 {


    public jm0 preferences;

    public Context appContext;


    /*Arrange and add item*/
    public RecyclerView chooseList;
    public TextView customImageView;

    public d0 contentHolder;

    public xg0 dragHelper;
    public ArrayList<xn0> shortcutList;
    public LinearLayoutManager chooseLayoutManager;
    public ml0 shortcutAdapter;
    public ml0.a adapterListener;
    public zf0 touchHelper;

    public jh0 callback;

    public RecyclerView.e listAdapter;
    public FrameLayout bannerContainer;
    public uv adView;


    /*Application*/
    public ArrayList<ao0> appItems;
    public LinearLayoutManager appsLayoutManager;
    public RecyclerView appsList;
    public nl0.a appsListener;
    public nl0 appsAdapter;
    public kr0 cache;

    public static final int defaultValue;

    static {
        defaultValue = 0;
    }

    public final String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
    /**
     * The order of these columns matters. onActivityResult reads the picked contact by index 0 to
     * 3 in exactly this order.
     */
    public String[] contactColumns = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID, // 0
            ContactsContract.Contacts.DISPLAY_NAME, // 1
            ContactsContract.CommonDataKinds.Phone.NUMBER, // 2
            ContactsContract.CommonDataKinds.Phone.PHOTO_URI//3
    };
    public Handler handler;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the contact picker
        if (requestCode == 2018 && resultCode == RESULT_OK) {
            Cursor cursor = null;
            wn0 contact = new wn0();
            // The new shortcut is added, the adapter is notified, then the list is saved and the
            // action is sent. An exception at any point is only logged, so the later steps can be
            // skipped.
            try {
                Uri uri = data.getData();
                if (uri != null) {
                    cursor = this.getContentResolver().query(uri, contactColumns, null, null, null);
                    // A null cursor returns early. The finally block still runs, but there is
                    // nothing to close.
                    if (cursor == null) {
                        return;
                    }
                    cursor.moveToFirst();
                    contact.e = cursor.getInt(0);
                    contact.f = cursor.getString(1);
                    contact.g = cursor.getString(2);
                    contact.h = cursor.getString(3);
                    // The same millisecond timestamp goes on the contact and into the new xn0, so
                    // two picks in one millisecond share a value.
                    contact.d = System.currentTimeMillis();
                    xn0 shortcutInfo = new xn0(contact.d, 1, contact, null, null, null);
                    shortcutList.add(shortcutInfo);
                    listAdapter.a_3.b();
                    h0.i. X0(shortcutList, preferences);
                    qo0.w("ACTION_UPDATE_DATA_SHORTCUT_CHANGE", appContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custimize_controls);
        // This is the activity itself, not the application context. The Activity casts in
        // pickContact and onRequestPermissionsResult rely on that.
        appContext = this;
        preferences = qo0.g(appContext);
        handler = new Handler();

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            TextView toolbarBtnBack = toolbar.findViewById(R.id.toolbar_btn_back);
            toolbarTitle.setText(getResources().getString(R.string.customize_controls));
            toolbarBtnBack.setText(getResources().getString(R.string.activity_settings));
            toolbarBtnBack.setOnClickListener(new ih0(this));

            setSupportActionBar(toolbar);
            getSupportActionBar().m(false);

        } catch (Exception e) {
            e.printStackTrace();
        }


        /*Drag & drop view*/
        chooseList = findViewById(R.id.list_choose);
        customImageView = findViewById(R.id.custom_image);

        touchHelper = new yf0();

        dragHelper = new xg0();
        dragHelper.m = false;
        dragHelper.n = true;
        dragHelper.o = true;
        dragHelper.x = 0;
        dragHelper.q = true;

        chooseLayoutManager = new LinearLayoutManager(1, false);
        shortcutList = new ArrayList<>();
        adapterListener = new nh0(this);
        callback = new jh0(this);
        // Both loaders use the thread pool, so they run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        new ak0(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);


        customImageView.setOnClickListener(new oh0(this));

        /*Drag drop choose item*/
        appsList = findViewById(R.id.list_apps);
        appItems = new ArrayList<>();
        cache = new kr0();
        appsLayoutManager = new LinearLayoutManager(1, false);
        appsListener = new mh0(this);
        new zj0(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);


        {
            final SwitchButton sbListShortcutPackage = findViewById(R.id.sb_enable_support_icon_pack);

            final LinearLayout lnContainSpinnerIconPack = findViewById(R.id.spinner_contain);
            final Spinner spIconPack = findViewById(R.id.spIconPack);

            // The flag is stored as an int, and only 1 counts as enabled. The spinner row is shown
            // only in that case.
            int value = h0.i. d0(preferences, "ENABLE_SUPPORT_ICON_PACK", 0);
            boolean isWatchingListShortcutPackage = value == 1;
            sbListShortcutPackage.setChecked(isWatchingListShortcutPackage);
            lnContainSpinnerIconPack.setVisibility(isWatchingListShortcutPackage ? View.VISIBLE : View.GONE);

            sbListShortcutPackage.setOnCheckedChangeListener(new hh0(this, lnContainSpinnerIconPack, spIconPack));


            po0 menuDownloadIconPack = new po0();
            menuDownloadIconPack.b = getApplicationContext();

            menuDownloadIconPack.a = new HashMap<>();
            final PackageManager pm = menuDownloadIconPack.b.getPackageManager();
            List<String> packages = new ArrayList<String>();
            // Each string is queried as an intent action. A package that answers several actions
            // yields several ResolveInfo entries, but the map below is keyed by package name, so
            // each package is kept once.
            packages.add("com.anddoes.launcher.theme");
            packages.add("org.adw.launcher.THEMES");
            packages.add("com.gau.go.launcherex.theme");
            packages.add("com.teslacoilsw.launcher.theme");
            packages.add("org.adwfreak.launcher.theme");
            packages.add("com.apusapps.launcher.theme");
            packages.add("com.cma.launcher.lite.theme");
            packages.add("com.phone.launcher.android.theme");
            packages.add("com.ksmobile.launcher.theme");
            packages.add("com.ksmobile.pro.launcher.theme");
            packages.add("com.hola.launcher.theme");
            packages.add("ginlemon.flowerfree.theme");
            packages.add("ginlemon.flowerpro.theme");
            packages.add("com.google.android.launcher.theme");
            packages.add("com.google.android.launcher");
            packages.add("com.google.android.apps.nexuslauncher.theme");
            packages.add("com.google.android.apps.nexuslauncher");


            List<ResolveInfo> rInfo = new ArrayList<ResolveInfo>();
            for (int i = 0; i < packages.size(); i++) {
                Intent intent = new Intent(packages.get(i));
                rInfo.addAll(pm.queryIntentActivities(intent, PackageManager.GET_META_DATA));
            }
            for (ResolveInfo ri : rInfo) {
                po0.a ip = menuDownloadIconPack.new a();
                ip.e = ri.activityInfo.packageName;
                try {
                    // The label itself is discarded. The call only serves to throw for packages
                    // without application info, and those are left out of the map.
                    menuDownloadIconPack.b.getPackageManager().getApplicationLabel(pm.getApplicationInfo(ip.e, PackageManager.GET_META_DATA)).toString();
                    menuDownloadIconPack.a.put(ip.e, ip);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            HashMap<String, po0.a> iconPacks = menuDownloadIconPack.a;

            this.packageList = new ArrayList<String>();
            this.labelList = new ArrayList<String>();
            this.iconList = new ArrayList<Drawable>();
            final PackageManager pmSystem = getApplicationContext().getPackageManager();
//           first add default icon pack
            packageList.add("DEFAULT");

            String appLabel = "System";
            labelList.add(appLabel);

            iconList.add(s0.b(getApplicationContext(),
                            android.R.drawable.sym_def_app_icon)
            );
            // packageList and labelList get one entry per new key. iconList gets an entry only
            // when an icon is found, so it can end up shorter than labelList.
            for (String key : iconPacks.keySet()) {
                if (!this.packageList.contains(key)) {
                    this.packageList.add(key);
                    CharSequence label = null;
                    ApplicationInfo applicationInfo = null;

                    try {
                        applicationInfo = pmSystem.getApplicationInfo(key, 0);
                    } catch (final PackageManager.NameNotFoundException e) {
                        applicationInfo = null;
                    }
                    try {
                        // Missing application info gives a null label. The (unknown) text is used
                        // only when getApplicationLabel throws.
                        label = applicationInfo != null ? pmSystem.getApplicationLabel(applicationInfo) : null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        label = "(unknown)";
                    }
                    this.labelList.add((String) label);
                    Drawable icon = null;
                    try {
                        icon = pmSystem.getApplicationIcon(key);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (icon != null) {
                        this.iconList.add(icon);
                    }
                }
            }

            final ql0 adapterIconPack;
            adapterIconPack = new ql0(getApplicationContext(),
                    labelList,
                    iconList);
            spIconPack.setAdapter(adapterIconPack);

            // A saved package that is no longer installed is not in packageList, so the spinner
            // selects DEFAULT.
            String iconPackSetting = h0.i. Z(preferences, "BAR_ICON_PACK", "DEFAULT");
            {
                int index = this.findPackageIndex(iconPackSetting);
                spIconPack.setSelection(index);
            }


            spIconPack.setOnItemSelectedListener(new bk0(this));


        }


        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_DATA_CONTROL_SHORTCUT");
        filter.addAction("ACTION_UPDATE_DATA_FOLDER_CONTROL_SHORTCUT");
        // The receiver is registered on the activity and unregistered in onDestroy.
        appContext.registerReceiver(shortcutReceiver, filter);
    }

    public ArrayList<String> packageList;
    public ArrayList<String> labelList;
    public ArrayList<Drawable> iconList;

    /**
     * Returns 0, the DEFAULT entry, when the name is absent or the lookup throws. packageList
     * holds no duplicates, so indexOf finds the only match.
     */
    public final int findPackageIndex(String packageName) {
        int index = 0;
        try {
            if (this.packageList.contains(packageName)) {
                index = this.packageList.indexOf(packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    public final BroadcastReceiver shortcutReceiver = new BroadcastReceiver() {
        @SuppressLint("StaticFieldLeak")
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }
            String action = intent.getAction();
            // Both actions reload the shortcuts, but only this one sends
            // ACTION_UPDATE_DATA_SHORTCUT_CHANGE afterwards.
            if (action.equals("ACTION_UPDATE_DATA_CONTROL_SHORTCUT")) {
                new ShortcutLoadTask() {
                    @Override
                    public void onPostExecute(ArrayList<xn0> dataList) {
                        // onLoaded dismisses the progress dialog. Without this call the dialog,
                        // which cannot be cancelled, would stay on screen.
                        onLoaded(dataList);
                        shortcutList = dataList;
                        shortcutAdapter.K(dataList);
                        listAdapter.a_3.b();
                        qo0.w("ACTION_UPDATE_DATA_SHORTCUT_CHANGE", appContext);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (action.equals("ACTION_UPDATE_DATA_FOLDER_CONTROL_SHORTCUT")) {
                new ShortcutLoadTask() {
                    @Override
                    public void onPostExecute(ArrayList<xn0> dataList) {
                        onLoaded(dataList);
                        shortcutList = dataList;
                        shortcutAdapter.K(dataList);
                        listAdapter.a_3.b();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };


    public boolean pending = false;

    /**
     * Each field is released once and then nulled, and the null checks make repeated teardown
     * harmless. Unregistering a receiver that is not registered throws IllegalArgumentException,
     * which is ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dragHelper != null) {
            dragHelper.p();
            dragHelper = null;
        }
        if (chooseList != null) {
            chooseList.setItemAnimator(null);
            chooseList.setAdapter(null);
            chooseList = null;
        }
        if (listAdapter != null) {
            h0.i. T0(listAdapter);
            listAdapter = null;
        }

        shortcutAdapter = null;
        chooseLayoutManager = null;
        try {
            appContext.unregisterReceiver(shortcutReceiver);
        } catch (IllegalArgumentException e) {
            /*Ignore*/
        }
    }


    /**
     * A new uv is built on every resume. Any failure while building or loading it is only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            bannerContainer = findViewById(R.id.banner_ads_container);
            adView = new uv(this);
            adView.setAdSize(sv.i);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdListener(new dk0(this));
            rv.a builder = new rv.a();
            rv adRequest = new rv(builder);
            adView.a(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Despite the name, this returns true when CALL_PHONE or READ_CONTACTS is not granted, that
     * is, when a permission request is needed.
     */
    public boolean hasContactPermissions() {
        boolean requestPermission = a7.a(appContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED || a7.a(appContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED;
        return requestPermission;
    }

    /**
     * On API 23 and later, missing permissions trigger a request with code 2019. Otherwise the
     * phone picker opens with code 2018. The context must be an Activity.
     */
    public final void pickContact(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (hasContactPermissions()) {
                    l6.c((Activity) context, permissions, 2019);
                } else {
                    Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    ((Activity) context).startActivityForResult(pickContactIntent, 2018);
                    overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit);
                    return;
                }
            } else {
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                ((Activity) context).startActivityForResult(pickContactIntent, 2018);
                overridePendingTransition(R.anim.right_to_left, R.anim.right_to_left_exit);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Result of the contact permission request
        if (requestCode == 2019) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!hasContactPermissions()) {
                    pickContact(appContext);
                } else {
                    l6.c((Activity) appContext, this.permissions, 2019);
                }
            }
        }
    }


    @SuppressLint("StaticFieldLeak")
    public class ControlListLoadTask extends AsyncTask<Void, Void, ArrayList<ao0>> {
        public ControlListLoadTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public ArrayList<ao0> doInBackground(Void... voids) {

            ArrayList<ao0> dataList;
            Context context = appContext;
            String dataSave = h0.i. Z(preferences, "SAVE_LIST_TOOL_CONTROLS", "");
            if (dataSave.isEmpty()) {
                dataList = new ArrayList<>();
                dataList.add(new ao0(5, 10, R.drawable.o_folder_ic, context.getString(R.string.tools_control_folder), "TAG_APP_FOLDER"));
                dataList.add(new ao0(4, 2, R.drawable.ic_clock, context.getString(R.string.tools_control_clock), "TAG_CLOCK"));
                dataList.add(new ao0(4, 3, R.drawable.ic_calculator, context.getString(R.string.tools_control_calculator), "TAG_CALCULATOR"));
                dataList.add(new ao0(4, 4, R.drawable.ic_camera, context.getString(R.string.tools_control_camera), "TAG_CAMERA"));
                dataList.add(new ao0(4, 5, R.drawable.ic_screenshot, context.getString(R.string.tools_control_screenshot), "TAG_SCREENSHOT"));
                dataList.add(new ao0(3, 6, R.drawable.ic_applications, context.getString(R.string.tools_control_apps), "TAG_APPLICATIONS"));
                dataList.add(new ao0(2, 7, R.drawable.ic_shortcut, context.getString(R.string.tools_control_shortcut), "TAG_SHORTCUT"));
                dataList.add(new ao0(1, 8, R.drawable.ic_contacts, context.getString(R.string.tools_control_contacts), "TAG_CONTACTS"));
            } else {
                dataList = (ArrayList<ao0>) h0.i. V(dataSave, new io0().b);
                Collections.sort(dataList);
            }
            boolean hasFolder = false;
            for (ao0 item : dataList) {
                if (item.g.equals("TAG_APP_FOLDER")) {
                    hasFolder = true;
                    break;
                }
            }
            // The folder entry must always be present
            if (!hasFolder) {
                // The folder entry is appended after sorting, so a restored entry always ends up
                // last.
                dataList.add(new ao0(5, 10, R.drawable.o_folder_ic, appContext.getString(R.string.tools_control_folder), "TAG_APP_FOLDER"));
            }
            return dataList;
        }

        /**
         * This does not override AsyncTask. It forwards to onPostExecute, and subclasses call it
         * from their own onPostExecute.
         */
        public void onLoaded(ArrayList<ao0> dataList) {
            super.onPostExecute(dataList);
        }

    }

    @SuppressLint("StaticFieldLeak")
    public class ShortcutLoadTask extends AsyncTask<Void, Void, ArrayList<xn0>> {

        public ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(appContext);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.settings_please_waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public ArrayList<xn0> doInBackground(Void... voids) {
            return (ArrayList<xn0>) h0.i.q0(appContext, preferences);
        }

        public void onLoaded(ArrayList<xn0> dataList) {
            super.onPostExecute(dataList);
            progressDialog.dismiss();

        }

    }
}
