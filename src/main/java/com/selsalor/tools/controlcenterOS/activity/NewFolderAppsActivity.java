/*
 * Lets the user build or edit an app folder by moving launcher apps between a draggable "selected"
 * list and a three-column grid, and stores the result when the screen is left. Two background
 * tasks run in a chain. The apps already saved under saveLabel fill the selected list first, and
 * then the launcher query fills the grid, leaving out apps that are already saved. Taps move items
 * between the two lists through moveToSelected and moveToAppList, and the folder name is edited in
 * a dialog. When finishing and not cancelled, onDestroy appends or renames the folder entry in the
 * control list, saves it, writes the selected apps as JSON under saveLabel and sends two update
 * broadcasts. A banner ad is requested on each resume.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.compat.AddItem;
import com.google.android.gms.compat.AppListAdapter;
import com.google.android.gms.compat.ControlItem;
import com.google.android.gms.compat.ControlSettings;
import com.google.android.gms.compat.DragHelper;
import com.google.android.gms.compat.FolderAppItem;
import com.google.android.gms.compat.IconPackManager;
import com.google.android.gms.compat.PlayerSettings;
import com.google.android.gms.compat.PopupAdActivity;
import com.google.android.gms.compat.SelectedAppAdapter;
import com.google.gson.Gson;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;
import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.widget.GridRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewFolderAppsActivity extends PopupAdActivity implements View.OnClickListener {
    TextView emptyView;
    Context context;
    private TextView folderNameView;
    /**
     * Preference key under which the selected apps are read and written as JSON; it stays
     * "DEFAULT_LABEL" only when the intent carries no extras at all.
     */
    private String saveLabel = "DEFAULT_LABEL";
    private Boolean isEditMode = false;
    private String folderName = "";
    /**
     * Control items loaded at the end of onCreate; onDestroy appends a new folder entry or renames
     * an existing one, then saves the whole list back.
     */
    private ArrayList<ControlItem> folderList;
    AppListAdapter appAdapter;
    private GoogleProgressBar progressBar;
    PlayerSettings appDatabase;
    /**
     * Set only by the cancel action outside edit mode; when true, onDestroy skips all saving but
     * still releases the lists.
     */
    private boolean cancelled;
    StaggeredGridLayoutManager selectedLayoutManager;
    GridRecyclerView selectedRecyclerView;
    /**
     * Apps chosen for the folder. The list is replaced when SelectedAppsLoadTask finishes and is
     * serialized by onDestroy.
     */
    ArrayList<FolderAppItem> selectedApps;
    /**
     * Launcher apps not yet in the folder; each AppLoadTask result replaces it.
     */
    ArrayList<FolderAppItem> appList;
    RecyclerView appRecyclerView;
    SelectedAppAdapter selectedAppsAdapter;
    /**
     * The drag manager's wrapper around selectedAppsAdapter; the RecyclerView holds this wrapper,
     * so change notifications for the selected list go through it.
     */
    RecyclerView.Adapter selectedRecyclerAdapter;
    RecyclerViewDragDropManager itemTouchHelper;
    AppListAdapter.OnAppListClickListener removeListener;
    /**
     * Index of the folder in folderList. It stays -1 outside edit mode, and onDestroy renames an
     * entry only when it is not -1.
     */
    private int position = -1;
    AdView adView;
    /**
     * Set true on the first successful ad load and never reset.
     */
    boolean adLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Name used for a new folder; in edit mode it is replaced by SAVE_NAME from the extras.
        folderName = getString(R.string.folder_name_default);
        //check Bundle
        if (getIntent().getExtras() != null) {
            saveLabel = getIntent().getExtras().getString("SAVE_LABEL");
            isEditMode = getIntent().getExtras().getBoolean("IS_EDIT_MODE");
            // Name and index are read only in edit mode, so a new folder keeps the default name
            // and position -1.
            if (isEditMode) {
                this.folderName = getIntent().getExtras().getString("SAVE_NAME");
                this.position = getIntent().getExtras().getInt("POSITION");
            }
        }
        cancelled = false;
        context = this;
        appDatabase = DragHelper.getPrefs(context);
        setContentView(R.layout.activity_folder_select);
        try {
            Toolbar myToolbar = findViewById(R.id.toolbar);
            TextView title = myToolbar.findViewById(R.id.toolbar_title);
            TextView btnBack = myToolbar.findViewById(R.id.toolbar_btn_back);
            TextView menuRight = myToolbar.findViewById(R.id.toolbar_menu_right);
            title.setText(isEditMode ? getResources().getString(R.string.edit_folder) : getResources().getString(R.string.add_new_folder));
            btnBack.setText(getResources().getString(R.string.customize_controls));
            menuRight.setVisibility(View.VISIBLE);
            // Back simply leaves, so onDestroy saves; the right-hand menu item leaves through
            // onCancelClick instead.
            btnBack.setOnClickListener(v -> onBackClick(v));
            menuRight.setOnClickListener(v -> onCancelClick(v));
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        final DraggableItemAnimator itemAnimator = new DraggableItemAnimator();
        // Dragging in the selected list starts only on a long press, and a drop swaps the two
        // items instead of shifting the ones between them.
        itemTouchHelper = new RecyclerViewDragDropManager();
        itemTouchHelper.setInitiateOnLongPress(true);
        itemTouchHelper.setInitiateOnTouch(false);
        itemTouchHelper.setInitiateOnMove(false);
        itemTouchHelper.setItemMoveMode(RecyclerViewDragDropManager.ITEM_MOVE_MODE_SWAP);
        itemTouchHelper.setCheckCanDropEnabled(true);

        // Tapping an entry in the selected list sends it back to the grid.
        SelectedAppAdapter.OnSelectedAppClickListener selectedAppClickListener = (pos, removeApp) -> moveToAppList(pos, removeApp);

        selectedRecyclerView = (GridRecyclerView) findViewById(R.id.recyclerView_sellected_app);
        selectedLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        selectedApps = new ArrayList<>();
        // The callback runs on the main thread after onCreate has returned, so emptyView,
        // appRecyclerView and removeListener, which are assigned further down, are already set
        // when it uses them. Only after the saved selection arrives is the second grid load
        // started.
        new SelectedAppsLoadTask() {
            @Override
            protected void onSelectedAppsLoaded(ArrayList<FolderAppItem> toArray) {
                super.onSelectedAppsLoaded(toArray);
                emptyView.setVisibility(toArray.size() == 0 ? View.VISIBLE : View.GONE);
                selectedApps = toArray;

                selectedAppsAdapter = new SelectedAppAdapter(selectedApps, context, selectedAppClickListener);
                // The adapter is wrapped by the drag manager before it is set on the view, and
                // attachRecyclerView comes after setAdapter.
                selectedRecyclerAdapter = itemTouchHelper.createWrappedAdapter(selectedAppsAdapter);

                selectedRecyclerView.setLayoutManager(selectedLayoutManager);
                selectedRecyclerView.setAdapter(selectedRecyclerAdapter);
                selectedRecyclerView.setItemAnimator(itemAnimator);

                itemTouchHelper.attachRecyclerView(selectedRecyclerView);
                DragHelper.runLayoutAnimation(selectedRecyclerView);

                // Second grid load. Its result replaces whatever the earlier AppLoadTask below put
                // into appList and the grid adapter.
                new AppLoadTask() {
                    @Override
                    protected void onAppsLoaded(ArrayList<FolderAppItem> toArray) {
                        super.onAppsLoaded(toArray);
                        appList = toArray;
                        appAdapter = new AppListAdapter(appList, context, removeListener);
                        appRecyclerView.setAdapter(appAdapter);
                        DragHelper.runLayoutAnimation(appRecyclerView);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        DefaultItemAnimator customItemAnimator = new DefaultItemAnimator();
        folderNameView = (TextView) findViewById(R.id.folderName);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        folderNameView.setOnClickListener(this);

        appRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_choose_app);
        progressBar = (GoogleProgressBar) findViewById(R.id.progress_loading);
        // The grid shows three columns.
        appRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        appRecyclerView.setItemAnimator(customItemAnimator);

        appList = new ArrayList<>();
        removeListener = (pos, removeApp) -> moveToSelected(pos, removeApp);
        // appList was just created, so this first grid load always runs, concurrently with the
        // selected-apps load on the thread pool.
        if (appList.isEmpty()) {
            new AppLoadTask() {
                @Override
                protected void onAppsLoaded(ArrayList<FolderAppItem> toArray) {
                    super.onAppsLoaded(toArray);
                    appList = toArray;
                    appAdapter = new AppListAdapter(appList, context, removeListener);
                    appRecyclerView.setAdapter(appAdapter);
                    TransitionManager.beginDelayedTransition(appRecyclerView);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (isEditMode) {
            folderNameView.setText(folderName);
        }
        // Loaded synchronously on the main thread; onDestroy indexes into and appends to this
        // list.
        folderList = ControlSettings.loadControlItemsOrDefault(context, appDatabase);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only a new folder can be cancelled: in edit mode cancelled stays false, so leaving through
     * this button still saves in onDestroy.
     */
    private void onCancelClick(View v) {
        if (!isEditMode)
            cancelled = true;
        onBackPressed();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * An empty entry only shows a toast and leaves both folderName and the label unchanged.
     * Otherwise the new name goes into folderName, which onDestroy later stores.
     */
    private void onSaveName(EditText txtName, DialogInterface dialog, int which) {
        String name = txtName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(context, "Fill the blank", Toast.LENGTH_LONG).show();
            return;
        }
        folderName = name;
        folderNameView.setText(folderName);
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.folderName) {
            // Opens a dialog filled with the current label, with the cursor placed at its end.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(NewFolderAppsActivity.this);
            View subView = inflater.inflate(R.layout.edt_text_fomat, null);
            final EditText edtName = (EditText) subView.findViewById(R.id.edt_sample);
            edtName.setText(folderNameView.getText());
            edtName.setSelection(folderNameView.length());
            alertDialog.setView(subView);
            alertDialog.setPositiveButton(getString(android.R.string.ok),
                    (dialog, which) -> onSaveName(edtName, dialog, which));
            alertDialog.setNegativeButton(getString(android.R.string.no),
                    (dialog, which) -> dismissDialog(dialog, which));
            alertDialog.show();
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * Called by the grid adapter with the tapped index. The item is removed from the grid and rows
     * from pos onward are rebound so their positions match. It is then appended to the end of
     * selectedApps, and the whole selected list is redrawn. An exception is printed, and the steps
     * after it do not run.
     */
    private void moveToSelected(int pos, FolderAppItem removeApp) {
        try {
            appAdapter.apps.remove(pos);
            appAdapter.notifyItemRemoved(pos);
            appAdapter.notifyItemRangeChanged(pos, appAdapter.apps.size());
            selectedApps.add(removeApp);
            selectedRecyclerAdapter.notifyDataSetChanged();
            emptyView.setVisibility(selectedApps.size() == 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until the grid adapter exists. The app goes back into the grid, which is
     * re-sorted by FolderAppItem's natural order.
     */
    private void moveToAppList(int pos, FolderAppItem app) {
        if (appAdapter != null) {
            selectedApps.remove(pos);
            // Ids are renumbered right after the removal, so entries with an empty packageName
            // take their new positions.
            refreshIndices();
            selectedRecyclerAdapter.notifyDataSetChanged();
            appList.add(app);
            java.util.Collections.sort(appList);
            try {
                // The sorted appList becomes the adapter's list before a full redraw.
                appAdapter.apps = appList;
                appAdapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            refreshIndices();
            emptyView.setVisibility(selectedApps.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A configuration change destroys the screen without leaving it; only leaving saves.
            if (!cancelled && isFinishing()) {
                if (!this.isEditMode) {
                    // A new folder becomes a control item of type 4 whose id is the current time
                    // in milliseconds, and its meta carries folderName and saveLabel. The second
                    // AddItem argument is the list size plus 20, for example 23 when three items
                    // already exist.
                    AddItem metaData = new AddItem(5, folderList.size() + 20, R.drawable.o_folder_ic, folderName, this.saveLabel);
                    folderList.add(new ControlItem(System.currentTimeMillis(), 4, null, null, null, metaData));
                } else if (this.position != -1) {
                    // Edit mode only renames the entry at position; its other fields stay as they
                    // were.
                    folderList.get(position).meta.name = folderName;
                }
                // The control list is written first. The selected apps are then stored under
                // saveLabel, and a failure there is printed without stopping the toast and
                // broadcasts.
                ControlSettings.saveControlItems(folderList, appDatabase);
                try {
                    // Only id, className, label, packageName and appName are copied into the saved
                    // entries.
                    ArrayList<FolderAppItem> saveList = new ArrayList<>();
                    for (int i = 0; i < selectedApps.size(); i++) {
                        FolderAppItem app = selectedApps.get(i);
                        FolderAppItem copy = new FolderAppItem();
                        copy.id = app.id;
                        copy.className = app.className;
                        copy.label = app.label;
                        copy.packageName = app.packageName;
                        copy.appName = app.appName;
                        saveList.add(copy);
                    }
                    ControlSettings.setStringSetting(appDatabase, this.saveLabel, new Gson().toJson(saveList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(context, getString(R.string.shortcut_added), Toast.LENGTH_LONG).show();
                // Both broadcasts are sent only after both writes have been attempted.
                DragHelper.sendBroadcastAction("ACTION_UPDATE_DATA_SHORTCUT_CHANGE", context);
                DragHelper.sendBroadcastAction("ACTION_UPDATE_DATA_FOLDER_CONTROL_SHORTCUT", context);
            }

            // Drag support is released first, then the view drops its animator and adapter, and
            // last the wrapper chain is released. selectedRecyclerAdapter is still null when the
            // screen is left before the saved selection has loaded, and its null check then skips
            // that step.
            if (itemTouchHelper != null) {
                itemTouchHelper.release();
                itemTouchHelper = null;
            }
            if (selectedRecyclerView != null) {
                selectedRecyclerView.setItemAnimator(null);
                selectedRecyclerView.setAdapter(null);
                selectedRecyclerView = null;
            }
            if (selectedRecyclerAdapter != null) {
                WrapperAdapterUtils.releaseAll(selectedRecyclerAdapter);
                selectedRecyclerAdapter = null;
            }
            selectedAppsAdapter = null;
            selectedLayoutManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renumbers id by list position, but only for entries whose packageName is empty. Example:
     * [x(""), y("pkg"), z("")] gives x.id=0 and z.id=2, and y keeps its value.
     */
    private void refreshIndices() {
        for (int i = 0; i < selectedApps.size(); i++) {
            FolderAppItem app = selectedApps.get(i);
            if (app.packageName.equals(""))
                app.id = i;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class AppLoadTask extends AsyncTask {
        private IconPackManager.IconPack iconPackLoader;
        private boolean useIconPack;
        private String iconPackName;
        /**
         * Scratch values for the launcher entry being processed; each loop pass overwrites them.
         */
        private String packageName = "";
        private String label = "";
        private String className = "";
        private Drawable icon = null;

        private ArrayList<FolderAppItem> loadApps() {
            ArrayList<FolderAppItem> loadList = new ArrayList<>();
            HashMap<String, Integer> packageNames = new HashMap<>();
            HashMap<String, Integer> classNames = new HashMap<>();
            // Reads the same saved list as SelectedAppsLoadTask, separately, to know which apps to
            // leave out.
            ArrayList<FolderAppItem> savedApps = ControlSettings.loadItems(appDatabase, saveLabel, context);
            //remove selected app
            try {
                for (FolderAppItem app : savedApps) {
                    // Only saved entries with a non-empty packageName count. Their class name is
                    // recorded, paired with the package, only when present.
                    if (!app.packageName.equals("")) {
                        packageNames.put(app.packageName, 1);
                        if (app.className != null && !app.className.equals(""))
                            classNames.put(app.packageName + "/" + app.className, 1);
                    }
                }
                PackageManager pm = context.getPackageManager();
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Every launcher activity is returned, so one package can produce several grid
                // entries, one per activity.
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
                for (int i = 0; i < resolveInfos.size(); i++) {
                    packageName = resolveInfos.get(i).activityInfo.packageName;
                    className = resolveInfos.get(i).activityInfo.name;
                    label = resolveInfos.get(i).activityInfo.loadLabel(pm).toString();
                    icon = resolveInfos.get(i).activityInfo.loadIcon(context.getPackageManager());
                    // The icon pack replaces the system icon only when support is enabled, a pack
                    // other than DEFAULT is chosen and the pack was created.
                    if (useIconPack && !iconPackName.equals("DEFAULT")
                            && iconPackLoader != null) {
                        icon = iconPackLoader.getIconFor(className, packageName, icon);
                    }
                    FolderAppItem app = new FolderAppItem(packageName, label, icon);
                    // id starts as the package name's hash, and refreshIndices may overwrite it.
                    app.id = packageName.hashCode();
                    app.className = className;
                    // if load from list selected. This will don't dislay again
                    if (className != null && !className.trim().equals("")) {
                        // Package and class are checked as a pair. Example: with saved (p1,c1) and
                        // (p2,c2), a launcher entry (p1,c2) stays in the grid.
                        if (!classNames.containsKey(packageName + "/" + className))
                            loadList.add(app);
                    } else {
                        // Without a class name, an entry is hidden if its package is saved at all.
                        // A saved (p1, empty class) only fills packageNames, so a launcher entry
                        // (p1, c1) is looked up in classNames, is not found, and stays in the
                        // grid.
                        if (!packageNames.containsKey(packageName))
                            loadList.add(app);
                    }
                }
                // Uses FolderAppItem's natural order, the same order moveToAppList restores.
                java.util.Collections.sort(loadList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On an exception, the apps gathered before it are returned as they are, possibly
            // unsorted.
            return loadList;
        }

        /**
         * Main-thread hook for the result; hiding the progress bar here means whichever load
         * finishes first hides it.
         */
        protected void onAppsLoaded(ArrayList<FolderAppItem> toArray) {
            super.onPostExecute(toArray);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadApps();
        }

        @Override
        protected void onPostExecute(Object arrayList) {
            // The raw AsyncTask result is cast back to the list that loadApps built.
            onAppsLoaded((ArrayList<FolderAppItem>) arrayList);
        }

        @Override
        protected void onPreExecute() {
            // ENABLE_SUPPORT_ICON_PACK must be exactly 1 for a pack to be used; a missing setting
            // reads as 0.
            useIconPack = ControlSettings.getIntSetting(appDatabase, "ENABLE_SUPPORT_ICON_PACK", 0) == 1;
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            // Each task is a new instance, so iconPackLoader is null here and the pack named by
            // BAR_ICON_PACK is created on every run.
            if (iconPackLoader == null) {
                iconPackName = ControlSettings.getStringSetting(appDatabase, "BAR_ICON_PACK", "DEFAULT");
                IconPackManager iconPackManager = new IconPackManager();
                iconPackManager.context = context;
                iconPackLoader = iconPackManager.newPack(iconPackName);
            }
            super.onPreExecute();
        }
    }

    @SuppressLint("StaticFieldLeak")
    class SelectedAppsLoadTask extends AsyncTask {
        protected void onSelectedAppsLoaded(ArrayList<FolderAppItem> toArray) {
            super.onPostExecute(toArray);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return ControlSettings.loadItems(appDatabase, saveLabel, context);
        }

        @Override
        protected void onPostExecute(Object arrayList) {
            onSelectedAppsLoaded((ArrayList<FolderAppItem>) arrayList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The ad setup is posted to the main looper, so it runs after onResume returns. Each
        // resume sets a new listener and requests a new banner.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    adView = (AdView) findViewById(R.id.adView);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adLoaded = true;
                            // The banner is shown only after a successful load, and only when
                            // DragHelper.isProVersion(appDatabase) is false.
                            if (!DragHelper.isProVersion(appDatabase) && adView != null && adLoaded) {
                                adView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            // A failed load does nothing more, so the banner keeps its current
                            // visibility.
                            super.onAdFailedToLoad(i);
                        }
                    });
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
