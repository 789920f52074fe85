/*
 * Shows the apps that declare a broadcast receiver for media-button intents, as a one-column list
 * of selectable entries. onCreate sets up the RecyclerView and starts a MusicPlayerLoader. The
 * loader's background step asks the PackageManager for matching receivers and builds one
 * FolderAppItem per receiver. Its onAppsLoaded override then runs on the main thread, stores the
 * list, wraps it in an AppSelectionAdapter wired to adapterListener, and attaches it. The
 * toolbar's back button and right-hand menu both call onBackPressed.
 */
package com.selsalor.tools.controlcenterOS.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.compat.AppSelectionAdapter;
import com.google.android.gms.compat.FolderAppItem;
import com.google.android.gms.compat.PopupAdActivity;
import com.selsalor.tools.controlcenterOS.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectMusicPlayerActivity extends PopupAdActivity {

  private String tag = getClass().getSimpleName();
  Context context;
  RecyclerView recyclerView;
  /**
   * Starts empty in onCreate and is replaced by the loader's result once loading finishes; until
   * then no adapter is set.
   */
  ArrayList<FolderAppItem> apps;
  AppSelectionAdapter adapter;
  /**
   * Created before loading starts, so the adapter built in onAppsLoaded can receive it and pass
   * each selection on to onAppSelected.
   */
  AppSelectionAdapter.OnAppSelectionListener adapterListener;

  private static void onAppSelected(int position, FolderAppItem item) {

  }

  private void onMenuClicked(View v) {
    onBackPressed();
  }

  private void onBackButtonClicked(View v) {
    onBackPressed();
  }

  /**
   * Declared as an inner, non-static class, so the getAppIcon call inside doInBackground resolves
   * to the enclosing activity. The PackageManager, by contrast, is reached through the weak
   * reference.
   */
  @SuppressLint("StaticFieldLeak") class MusicPlayerLoader extends AsyncTask {

    private WeakReference<SelectMusicPlayerActivity> activityRef;

    private MusicPlayerLoader(SelectMusicPlayerActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    /**
     * Hook that onCreate overrides to consume the loaded list. The base version only forwards to
     * AsyncTask's default onPostExecute.
     */
    protected void onAppsLoaded(ArrayList<FolderAppItem> apps) {
      super.onPostExecute(apps);
    }

    @Override protected Object doInBackground(Object[] params) {
      ArrayList<FolderAppItem> arrayList = new ArrayList<>();
      final Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
      final PackageManager packageManager = activityRef.get().getPackageManager();
      // Each ResolveInfo is one receiver component, so an app that declares several media-button
      // receivers produces several list items.
      @SuppressLint("WrongConstant") List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 96);
      for (int i = 0; i < receivers.size(); ++i) {
        final ResolveInfo info = receivers.get(i);
        final FolderAppItem item = new FolderAppItem();
        // label holds the receiver's class name, while appName below holds the receiver's loaded
        // display label.
        item.label = info.activityInfo.name;
        item.packageName = info.activityInfo.applicationInfo.packageName;
        item.icon = getAppIcon(item.packageName);
        item.appName = info.activityInfo.loadLabel(packageManager).toString();
        arrayList.add(item);
      }
      return arrayList;
    }

    /**
     * Runs on the main thread after doInBackground. The raw result is cast back to the list that
     * doInBackground built.
     */
    @Override protected void onPostExecute(Object result) {
      onAppsLoaded((ArrayList) result);
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_music_player);
    context = SelectMusicPlayerActivity.this;
    recyclerView = findViewById(R.id.rv_choose_app);
    // A span count of 1 makes the grid a single-column list.
    GridLayoutManager manager = new GridLayoutManager(this, 1);
    recyclerView.setLayoutManager(manager);
    apps = new ArrayList<>();
    adapterListener = (position, app) -> onAppSelected(position, app);
    // The anonymous subclass overrides onAppsLoaded. Its onPostExecute also calls
    // this.onAppsLoaded, so the UI update always runs through the override.
    new MusicPlayerLoader(this) {
      protected final void onAppsLoaded(ArrayList<FolderAppItem> apps) {
        super.onAppsLoaded(apps);
        SelectMusicPlayerActivity.this.apps = apps;
        SelectMusicPlayerActivity.this.adapter =
            new AppSelectionAdapter(SelectMusicPlayerActivity.this.apps, context, SelectMusicPlayerActivity.this.adapterListener);
        recyclerView.setAdapter(adapter);
        // Animates the list appearing in place of the empty RecyclerView.
        TransitionManager.beginDelayedTransition(recyclerView);
      }

      protected final void onPreExecute() {
        super.onPreExecute();
      }

      protected final void onPostExecute(Object result) {
        this.onAppsLoaded((ArrayList) result);
      }
    }.execute(new Void[0]);

    // A missing toolbar view makes the lookup or the setText calls throw; the exception is printed
    // and the list screen still works.
    try {
      //Init toolbar
      Toolbar toolbar = findViewById(R.id.toolbar);
      TextView toolbarTextView = toolbar.findViewById(R.id.toolbar_title);
      TextView buttonTextView = toolbar.findViewById(R.id.toolbar_btn_back);
      TextView menuTextView = toolbar.findViewById(R.id.toolbar_menu_right);
      toolbarTextView.setText(getResources().getString(R.string.control_setting_music));
      buttonTextView.setText(getResources().getString(R.string.activity_settings));
      menuTextView.setVisibility(View.VISIBLE);
      buttonTextView.setOnClickListener(v -> onBackButtonClicked(v));
      menuTextView.setOnClickListener(v -> onMenuClicked(v));
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Falls back to the platform's default app icon when the package cannot be found, so every item
   * gets a drawable.
   */
  public final Drawable getAppIcon(String packageName) {
    try {
      return getPackageManager().getApplicationIcon(packageName);
    } catch (PackageManager.NameNotFoundException ex) {
      return ContextCompat.getDrawable(this, android.R.drawable.sym_def_app_icon);
    }
  }

  /**
   * The home/up item behaves like back; any other item goes to the superclass.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Respond to the action bar's Up/Home button
        onBackPressed();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
