/*
 * Edits the controls shown in the panel using two lists: a draggable list of included controls
 * with remove buttons, and a list of tools that can be added. Both lists are loaded from settings
 * on background tasks. Adding a tool either opens a picker (contact, shortcut, apps, folder) or
 * moves a built-in tool into the included list, and removing a built-in tool moves it back. Each
 * of these changes saves the lists and broadcasts ACTION_UPDATE_DATA_SHORTCUT_CHANGE. A second
 * section turns icon-pack support on or off and chooses a pack from installed packages. A receiver
 * reloads the included list when other screens change it.
 */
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.compat.AddAdapter;
import com.google.android.gms.compat.AddItem;
import com.google.android.gms.compat.AppPickerView;
import com.google.android.gms.compat.ControlItem;
import com.google.android.gms.compat.ControlPickerItemListener;
import com.google.android.gms.compat.ControlPickerView;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DeleteAdapter;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.DragItemFinishListener;
import com.google.android.gms.compat.IconPackManager;
import com.google.android.gms.compat.IconSpinnerAdapter;
import com.google.android.gms.compat.PlayerSettings;
import com.google.android.gms.compat.PopupAdActivity;
import com.google.android.gms.compat.SourceItem;
import com.google.gson.reflect.TypeToken;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ControlPickerItemListener so that the dialog opened by showControlPicker reports the
 * chosen control to onControlClicked.
 */
public class CustomizeControl extends PopupAdActivity implements ControlPickerItemListener {


    /**
     * Set in onCreate before either load task starts. Both tasks read it on a worker thread.
     */
    public PlayerSettings preferences;

    public Context appContext;


    /*Arrange and add item*/
    public RecyclerView chooseList;
    public TextView customImageView;

    /**
     * Wraps shortcutAdapter in a drag-aware adapter. onDestroy releases it and sets it to null.
     */
    public RecyclerViewDragDropManager dragHelper;
    /**
     * Starts as an empty placeholder and is replaced by each ShortcutLoadTask result. listAdapter
     * stays null until the first load finishes.
     */
    public ArrayList<ControlItem> shortcutList;
    public LinearLayoutManager chooseLayoutManager;
    public DeleteAdapter shortcutAdapter;
    public DeleteAdapter.OnItemClickListener adapterListener;
    public GeneralItemAnimator itemAnimator;

    /**
     * Runs when a drag ends. It saves the reordered list and tells the panel to refresh.
     */
    public DragItemFinishListener callback;

    /**
     * This is the drag manager's wrapper around shortcutAdapter. It is the adapter the
     * RecyclerView holds, so change notifications go through it.
     */
    public RecyclerView.Adapter listAdapter;
    public FrameLayout bannerContainer;
    public AdView adView;
    /**
     * Kept so that onControlClicked can close the picker dialog.
     */
    public AlertDialog pickerDialog;


    /*Application*/
    public ArrayList<AddItem> appItems;
    public LinearLayoutManager appsLayoutManager;
    public RecyclerView appsList;
    public AddAdapter.OnItemClickListener appsListener;
    public AddAdapter appsAdapter;

    public static final int defaultValue;

    static {
        defaultValue = 0;
    }

    /**
     * The order matters: onRequestPermissionsResult checks entries 0 and 1 of this array by index.
     */
    public final String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
    /**
     * The column order matches the cursor indices that onActivityResult reads.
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
            SourceItem contact = new SourceItem();
            try {
                Uri uri = data.getData();
                if (uri != null) {
                    cursor = this.getContentResolver().query(uri, contactColumns, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    // Only the first row is read. A pick from the phone list returns one entry.
                    cursor.moveToFirst();
                    contact.contactId = cursor.getInt(0);
                    contact.name = cursor.getString(1);
                    contact.number = cursor.getString(2);
                    contact.icon = cursor.getString(3);
                    // The same millisecond timestamp goes on the contact and into the new ControlItem,
                    // so two picks in one millisecond share a value.
                    contact.id = System.currentTimeMillis();
                    // Type 1 carries the SourceItem as its contact payload. The other three slots
                    // are passed as null for this type.
                    ControlItem shortcutInfo = new ControlItem(contact.id, 1, contact, null, null, null);
                    shortcutList.add(shortcutInfo);
                    listAdapter.notifyDataSetChanged();
                    // The new contact is saved and broadcast straight away, so the panel shows it
                    // without a reload.
                    ControlSettings.saveControlItems(shortcutList, preferences);
                    DragHelper.sendBroadcastAction("ACTION_UPDATE_DATA_SHORTCUT_CHANGE", appContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed even when reading a column throws. The earlier null-cursor
                // return leaves nothing to close.
                if (cursor != null) cursor.close();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custimize_controls);
        // appContext is the activity itself. The (Activity) casts in pickContact and
        // onRequestPermissionsResult depend on this.
        appContext = this;
        preferences = DragHelper.getPrefs(appContext);
        handler = new Handler();

        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            TextView toolbarBtnBack = toolbar.findViewById(R.id.toolbar_btn_back);
            toolbarTitle.setText(getResources().getString(R.string.customize_controls));
            toolbarBtnBack.setText(getResources().getString(R.string.activity_settings));
            toolbarBtnBack.setOnClickListener(v -> onBackPressed());

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        } catch (Exception e) {
            e.printStackTrace();
        }


        /*Drag & drop view*/
        chooseList = findViewById(R.id.list_choose);
        customImageView = findViewById(R.id.custom_image);

        itemAnimator = new DraggableItemAnimator();

        dragHelper = new RecyclerViewDragDropManager();
        // Together with the next two calls, a drag can begin as soon as an item is touched or
        // moved, without a long press.
        dragHelper.setInitiateOnLongPress(false);
        dragHelper.setInitiateOnTouch(true);
        dragHelper.setInitiateOnMove(true);
        dragHelper.setItemMoveMode(RecyclerViewDragDropManager.ITEM_MOVE_MODE_DEFAULT);
        // Makes the drag manager ask the adapter whether each target position may accept the
        // dragged item.
        dragHelper.setCheckCanDropEnabled(true);

        chooseLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        shortcutList = new ArrayList<>();
        // Removing an item from the included list goes to removeControl with the item's adapter
        // position.
        adapterListener = (position, item) -> removeControl(position, item);
        callback = () -> {
            ControlSettings.saveControlItems(shortcutList, preferences);
            DragHelper.sendBroadcastAction("ACTION_UPDATE_DATA_SHORTCUT_CHANGE", appContext);
        };
        // The adapter, its drag wrapper and the RecyclerView are all wired only after the saved
        // list has loaded.
        new ShortcutLoadTask() {
            @Override
            public void onPostExecute(ArrayList<ControlItem> dataList) {
                // onLoaded calls AsyncTask's own onPostExecute and closes the progress dialog
                // opened in onPreExecute.
                onLoaded(dataList);
                shortcutList = dataList;
                shortcutAdapter = new DeleteAdapter(shortcutList, appContext, adapterListener);
                shortcutAdapter.dragListener = callback;
                // The wrapped adapter is set on the list before attachRecyclerView, the order the
                // drag manager expects.
                listAdapter = dragHelper.createWrappedAdapter(shortcutAdapter);
                chooseList.setLayoutManager(chooseLayoutManager);
                chooseList.setAdapter(listAdapter);
                chooseList.setItemAnimator(itemAnimator);
                dragHelper.attachRecyclerView(chooseList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);


        customImageView.setOnClickListener(v -> showControlPicker());

        /*Drag drop choose item*/
        appsList = findViewById(R.id.list_apps);
        appItems = new ArrayList<>();
        appsLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        appsListener = (position, tool) -> addControl(position, tool);
        // Runs on the same thread pool as the shortcut load, so the two lists can finish loading
        // in either order.
        new ControlListLoadTask() {
            @Override
            public void onPostExecute(ArrayList<AddItem> dataList) {
                onLoaded(dataList);
                appItems = dataList;
                appsAdapter = new AddAdapter(appItems, appContext, appsListener);
                appsList.setLayoutManager(appsLayoutManager);
                appsList.setAdapter(appsAdapter);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);


        {
            final SwitchButton sbEnableIconPack = findViewById(R.id.sb_enable_support_icon_pack);

            final LinearLayout lnContainSpinnerIconPack = findViewById(R.id.spinner_contain);
            final Spinner spIconPack = findViewById(R.id.spIconPack);

            // The switch state is stored as an int: 1 means on and 0 means off.
            int value = ControlSettings.getIntSetting(preferences, "ENABLE_SUPPORT_ICON_PACK", 0);
            boolean iconPackEnabled = value == 1;
            sbEnableIconPack.setChecked(iconPackEnabled);
            lnContainSpinnerIconPack.setVisibility(iconPackEnabled ? View.VISIBLE : View.GONE);

            sbEnableIconPack.setOnCheckedChangeListener((buttonView, isChecked) -> {
                ControlSettings.setIntSetting(preferences, "ENABLE_SUPPORT_ICON_PACK", isChecked ? 1 : 0);
                lnContainSpinnerIconPack.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                DragHelper.sendBroadcastAction("ACTION_UPDATE_DATA_SHORTCUT_CHANGE", appContext);
            });


            // The manager is filled by hand: its context and packs map are set here, not by one of
            // its methods.
            IconPackManager iconPackManager = new IconPackManager();
            iconPackManager.context = getApplicationContext();

            iconPackManager.packs = new HashMap<>();
            final PackageManager pm = iconPackManager.context.getPackageManager();
            List<String> packages = new ArrayList<String>();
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
            // Each listed string is used as an intent action. A package that answers several
            // actions is added to rInfo once per action.
            for (int i = 0; i < packages.size(); i++) {
                Intent intent = new Intent(packages.get(i));
                rInfo.addAll(pm.queryIntentActivities(intent, PackageManager.GET_META_DATA));
            }
            for (ResolveInfo ri : rInfo) {
                IconPackManager.IconPack ip = iconPackManager.new IconPack();
                ip.packageName = ri.activityInfo.packageName;
                try {
                    // The label is discarded. The lookup only drops packages whose app info cannot
                    // be found, and the map keyed by package name merges duplicates.
                    iconPackManager.context.getPackageManager().getApplicationLabel(pm.getApplicationInfo(ip.packageName, PackageManager.GET_META_DATA)).toString();
                    iconPackManager.packs.put(ip.packageName, ip);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            HashMap<String, IconPackManager.IconPack> iconPacks = iconPackManager.packs;

            this.packageList = new ArrayList<String>();
            this.labelList = new ArrayList<String>();
            this.iconList = new ArrayList<Drawable>();
            final PackageManager pmSystem = getApplicationContext().getPackageManager();
//           first add default icon pack
            packageList.add("DEFAULT");

            String appLabel = "System";
            labelList.add(appLabel);

            iconList.add(ContextCompat.getDrawable(getApplicationContext(),
                            android.R.drawable.sym_def_app_icon)
            );
            // packageList, labelList and iconList get one entry per new key; a pack whose icon
            // cannot be loaded shows the system icon.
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
                        // When app info is missing the label stays null, and a null entry is added
                        // to labelList.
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
                    } else {
                        this.iconList.add(ContextCompat.getDrawable(getApplicationContext(), android.R.drawable.sym_def_app_icon));
                    }
                }
            }

            // packageList, labelList and iconList stay index-aligned, so spinner position n maps
            // to packageList.get(n).
            final IconSpinnerAdapter adapterIconPack;
            adapterIconPack = new IconSpinnerAdapter(getApplicationContext(),
                    labelList,
                    iconList);
            spIconPack.setAdapter(adapterIconPack);

            String iconPackSetting = ControlSettings.getStringSetting(preferences, "BAR_ICON_PACK", "DEFAULT");
            {
                // A stored package that is no longer installed is not in packageList, so the
                // spinner shows entry 0 (DEFAULT).
                int index = this.findPackageIndex(iconPackSetting);
                spIconPack.setSelection(index);
            }


            spIconPack.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes packageList, which lines up with the labels given to
                    // the adapter.
                    ControlSettings.setStringSetting(preferences, "BAR_ICON_PACK", packageList.get(position));
                    // The cached pack belongs to the previous choice.
                    ControlSettings.iconPack = null;
                    DragHelper.sendBroadcastAction("ACTION_UPDATE_DATA_SHORTCUT_CHANGE", appContext);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


        }


        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_DATA_CONTROL_SHORTCUT");
        filter.addAction("ACTION_UPDATE_DATA_FOLDER_CONTROL_SHORTCUT");
        // Registered on every create and unregistered in onDestroy.
        appContext.registerReceiver(shortcutReceiver, filter);
    }

    public ArrayList<String> packageList;
    public ArrayList<String> labelList;
    public ArrayList<Drawable> iconList;

    /**
     * Returns the package's position in packageList, or 0 when it is absent or the lookup throws.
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
            // Both actions reload the list from settings. Only this branch passes
            // ACTION_UPDATE_DATA_SHORTCUT_CHANGE on to the panel.
            if (action.equals("ACTION_UPDATE_DATA_CONTROL_SHORTCUT")) {
                new ShortcutLoadTask() {
                    @Override
                    public void onPostExecute(ArrayList<ControlItem> dataList) {
                        onLoaded(dataList);
                        shortcutList = dataList;
                        // The new list goes to the inner adapter, and the notification goes
                        // through the wrapper that the RecyclerView holds.
                        shortcutAdapter.setItems(dataList);
                        listAdapter.notifyDataSetChanged();
                        DragHelper.sendBroadcastAction("ACTION_UPDATE_DATA_SHORTCUT_CHANGE", appContext);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (action.equals("ACTION_UPDATE_DATA_FOLDER_CONTROL_SHORTCUT")) {
                new ShortcutLoadTask() {
                    @Override
                    public void onPostExecute(ArrayList<ControlItem> dataList) {
                        onLoaded(dataList);
                        shortcutList = dataList;
                        shortcutAdapter.setItems(dataList);
                        listAdapter.notifyDataSetChanged();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };


    public boolean pending = false;

    @Override
    public void onDestroy() {
        // The drag manager is released first, then the list is detached from its adapter, and then
        // the wrapper chain is released.
        super.onDestroy();
        if (dragHelper != null) {
            dragHelper.release();
            dragHelper = null;
        }
        if (chooseList != null) {
            chooseList.setItemAnimator(null);
            chooseList.setAdapter(null);
            chooseList = null;
        }
        if (listAdapter != null) {
            // Releases each adapter in the wrapper chain around shortcutAdapter.
            WrapperAdapterUtils.releaseAll(listAdapter);
            listAdapter = null;
        }

        shortcutAdapter = null;
        chooseLayoutManager = null;
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, and that case is ignored here.
            appContext.unregisterReceiver(shortcutReceiver);
        } catch (IllegalArgumentException e) {
            /*Ignore*/
        }
    }


    /**
     * A new AdView is built on every resume, and the previous one is destroyed. Any failure while
     * building or loading it is only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            bannerContainer = findViewById(R.id.banner_ads_container);
            if (adView != null) adView.destroy();
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The container is cleared and refilled only after a successful load. Until
                    // then it keeps its earlier content.
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(adView);
                }
            });
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true when at least one of the two permissions is missing, so callers treat true as
     * "must request".
     */
    public boolean hasContactPermissions() {
        boolean requestPermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED;
        return requestPermission;
    }

    /**
     * From API 23 on, it requests both permissions with code 2019 if either is missing. Otherwise
     * it opens the picker with code 2018, which onActivityResult handles. The context must be an
     * Activity.
     */
    public final void pickContact(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (hasContactPermissions()) {
                    ActivityCompat.requestPermissions((Activity) context, permissions, 2019);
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
        // Result of the contact permission request. A refusal is asked again only while the
        // system still shows the request; otherwise the next tap on the contacts entry asks.
        if (requestCode == 2019) {
            if (Build.VERSION.SDK_INT >= 23) {
                // A false result means both permissions are now granted, so the picker opens
                // straight away.
                if (!hasContactPermissions()) {
                    pickContact(appContext);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) appContext, this.permissions[0])
                        || ActivityCompat.shouldShowRequestPermissionRationale((Activity) appContext, this.permissions[1])) {
                    ActivityCompat.requestPermissions((Activity) appContext, this.permissions, 2019);
                }
            }
        }
    }


    /**
     * Remove tapped on an included control. A built-in tool goes back to the add list.
     */
    public final void removeControl(int position, ControlItem item) {
        // The position comes from the included list's adapter. The item is removed before saving,
        // so the saved list no longer contains it.
        shortcutList.remove(position);
        listAdapter.notifyDataSetChanged();
        ControlSettings.saveControlItems(shortcutList, preferences);
        // Only built-in tools (type 4 with tool action 4) carry an AddItem in meta to return.
        // Contacts, apps and shortcuts are simply dropped.
        if (item.type == 4 && item.meta.action == 4) {
            appItems.add(item.meta);
            // Sorting by AddItem's natural order puts a returned tool back in its usual place in
            // the add list.
            Collections.sort(appItems);
            appsAdapter.notifyDataSetChanged();
            ControlSettings.saveToolControls(appItems, preferences);
        }
        DragHelper.sendBroadcastAction("ACTION_UPDATE_DATA_SHORTCUT_CHANGE", appContext);
    }

    /**
     * "+" tapped on an entry of the add list.
     */
    public final void addControl(int position, AddItem tool) {
        // The action numbers match the default list in ControlListLoadTask: 1 contacts, 2
        // shortcut, 3 apps, 4 built-in tool, 5 folder. Any other value does nothing.
        switch (tool.action) {
            case 1:
                pickContact(appContext);
                break;
            case 2:
                startActivity(new Intent(appContext, SelectShortcutActivity.class));
                break;
            case 3:
                startActivity(new Intent(appContext, SelectAppsActivity.class));
                break;
            case 4:
                // The id is the tool's toolType, and the AddItem is kept in meta so that
                // removeControl can give it back.
                shortcutList.add(new ControlItem(tool.toolType, 4, null, null, null, tool));
                // The tool is moved rather than copied, so it leaves the add list until it is
                // removed from the included list.
                appItems.remove(position);
                listAdapter.notifyDataSetChanged();
                appsAdapter.notifyDataSetChanged();
                ControlSettings.saveControlItems(shortcutList, preferences);
                ControlSettings.saveToolControls(appItems, preferences);
                DragHelper.sendBroadcastAction("ACTION_UPDATE_DATA_SHORTCUT_CHANGE", appContext);
                // These three tiles start the app picked for them.
                if (tool.tag.equals("TAG_CLOCK") || tool.tag.equals("TAG_CALCULATOR") || tool.tag.equals("TAG_CAMERA")) {
                    showAppPicker(tool.tag);
                }
                break;
            case 5:
                Intent intent = new Intent(appContext, NewFolderAppsActivity.class);
                // The label is FOLDER_ followed by the current time in milliseconds, which gives
                // each new folder its own key.
                intent.putExtra("SAVE_LABEL", "FOLDER_" + System.currentTimeMillis());
                intent.putExtra("IS_EDIT_MODE", false);
                startActivity(intent);
                break;
        }
    }

    /**
     * Lists the included controls; the one picked gets its custom image in UCropActivity.
     */
    public final void showControlPicker() {
        ControlPickerView pickerView = new ControlPickerView(this);
        pickerView.setControlPickerItemClick(this);
        pickerDialog = new AlertDialog.Builder(this).setView(pickerView).show();
    }

    /**
     * Lists the launchable apps; the one picked is stored under the tool's tag, and the panel
     * rebuilds its tiles when the dialog closes.
     */
    public final void showAppPicker(String tag) {
        AppPickerView pickerView = new AppPickerView(this);
        pickerView.setPickerViewData(tag);
        new AlertDialog.Builder(this).setView(pickerView)
                .setOnDismissListener(dialog -> DragHelper.sendBroadcastAction("ACTION_UPDATE_DATA_SHORTCUT_CHANGE", appContext))
                .show();
    }

    @Override
    public void onControlClicked(ControlItem item, int position) {
        pickerDialog.dismiss();
        // The picked control's list position is passed to UCropActivity as crop_position.
        startActivity(new Intent(appContext, UCropActivity.class).putExtra("crop_position", position));
    }

    @SuppressLint("StaticFieldLeak")
    public class ControlListLoadTask extends AsyncTask<Void, Void, ArrayList<AddItem>> {
        public ControlListLoadTask() {
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public ArrayList<AddItem> doInBackground(Void... voids) {

            ArrayList<AddItem> dataList;
            Context context = appContext;
            // An empty stored string means nothing has been saved yet, so the default tool list is
            // built.
            String dataSave = ControlSettings.getStringSetting(preferences, "SAVE_LIST_TOOL_CONTROLS", "");
            if (dataSave.isEmpty()) {
                dataList = new ArrayList<>();
                dataList.add(new AddItem(5, 10, R.drawable.o_folder_ic, context.getString(R.string.tools_control_folder), "TAG_APP_FOLDER"));
                dataList.add(new AddItem(4, 2, R.drawable.ic_clock, context.getString(R.string.tools_control_clock), "TAG_CLOCK"));
                dataList.add(new AddItem(4, 3, R.drawable.ic_calculator, context.getString(R.string.tools_control_calculator), "TAG_CALCULATOR"));
                dataList.add(new AddItem(4, 4, R.drawable.ic_camera, context.getString(R.string.tools_control_camera), "TAG_CAMERA"));
                dataList.add(new AddItem(4, 5, R.drawable.ic_screenshot, context.getString(R.string.tools_control_screenshot), "TAG_SCREENSHOT"));
                dataList.add(new AddItem(3, 6, R.drawable.ic_applications, context.getString(R.string.tools_control_apps), "TAG_APPLICATIONS"));
                dataList.add(new AddItem(2, 7, R.drawable.ic_shortcut, context.getString(R.string.tools_control_shortcut), "TAG_SHORTCUT"));
                dataList.add(new AddItem(1, 8, R.drawable.ic_contacts, context.getString(R.string.tools_control_contacts), "TAG_CONTACTS"));
            } else {
                dataList = (ArrayList<AddItem>) ControlSettings.fromJson(dataSave, new TypeToken<ArrayList<AddItem>>() {}.getType());
                // Only the saved list is sorted. The default list is already built in its display
                // order.
                Collections.sort(dataList);
            }
            boolean hasFolder = false;
            for (AddItem item : dataList) {
                if (item.tag.equals("TAG_APP_FOLDER")) {
                    hasFolder = true;
                    break;
                }
            }
            // The folder entry must always be present
            if (!hasFolder) {
                // Added at the end without sorting, with the same action 5 and folder tag as the
                // default entry.
                dataList.add(new AddItem(5, 10, R.drawable.o_folder_ic, appContext.getString(R.string.tools_control_folder), "TAG_APP_FOLDER"));
            }
            return dataList;
        }

        /**
         * Calls AsyncTask's own onPostExecute. The anonymous subclasses override onPostExecute and
         * call this first.
         */
        public void onLoaded(ArrayList<AddItem> dataList) {
            super.onPostExecute(dataList);
        }

    }

    @SuppressLint("StaticFieldLeak")
    public class ShortcutLoadTask extends AsyncTask<Void, Void, ArrayList<ControlItem>> {

        /**
         * Opened on the main thread before each load, including loads started by the receiver, and
         * closed in onLoaded. The user cannot cancel it.
         */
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
        public ArrayList<ControlItem> doInBackground(Void... voids) {
            // The result of loadControlItems is cast to ArrayList, because callers replace
            // shortcutList with it and pass it to the adapter.
            return (ArrayList<ControlItem>) ControlSettings.loadControlItems(appContext, preferences);
        }

        public void onLoaded(ArrayList<ControlItem> dataList) {
            super.onPostExecute(dataList);
            progressDialog.dismiss();

        }

    }
}
