/*
 * Shows the device's launcher activities in a list and stores the one the user taps under a
 * preferences key. setPickerViewData records the key and reads any value already stored there: if
 * one exists, its parts mark the saved app as selected once loading ends, and otherwise loadApps
 * loads the list with nothing selected. AppLoadTask reads the icon pack settings on the main
 * thread and queries and sorts the apps in the background. It then hands them to finishLoading,
 * which each caller overrides to build the adapter. Loading starts only while apps is empty, so
 * calls after a load do not refresh the list.
 */
package com.google.android.gms.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsalor.tools.controlcenterOS.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Viewgroup which displays a list of the launchable applications on the device
 * to the user to choose.
 */
public final class AppPickerView extends RelativeLayout {

	ArrayList<FolderAppItem> apps;
	AppPickerAdapter adapter;
	Context context;
	RecyclerView recyclerView;
	private ProgressBar progressBar;
	private PlayerSettings prefs;
	/**
	 * split in setPickerViewData treats this as a regular expression; it has no special
	 * characters, so it matches literally.
	 */
	private String separator = "&&&";
	/**
	 * Stays empty until setPickerViewData runs, and while empty saveAppEntry writes nothing.
	 */
	private String pickerKey = "";
	AppPickerAdapter.OnAppPickerClickListener itemListener;

	public AppPickerView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.custome_app_picker_view, this, true);
		this.context = context;
		prefs = DragHelper.getPrefs(context);
		recyclerView = findViewById(R.id.recyclerView_choose_app);
		progressBar = findViewById(R.id.progress_loading);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		apps = new ArrayList<>();
		itemListener = (int position, FolderAppItem controlItem)-> saveAppEntry(position, controlItem);
	}

	@SuppressLint("StaticFieldLeak")
	public class AppLoadTask extends AsyncTask {

    		private String packageName = "", label = "", activityName = "";

    		private Drawable icon = null;
		private boolean useIconPack;
		private IconPackManager.IconPack iconPack;
		private String iconPackName;

		/**
		 * Every activity matching MAIN with CATEGORY_LAUNCHER becomes an item, so an app with two
		 * launcher entries gives two items sharing one id, since id is the package name's hash
		 * code.
		 */
		private ArrayList<FolderAppItem> queryLauncherApps() {

    		ArrayList<FolderAppItem> installedApps = new ArrayList<>();

    		try {
    			PackageManager pm = context.getPackageManager();
    			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    			List launcherList = pm.queryIntentActivities(mainIntent, 0);

    			for (int i = 0; i < launcherList.size(); i++) {
    				packageName = ((ResolveInfo) launcherList.get(i)).activityInfo.packageName;
    				activityName = ((ResolveInfo) launcherList.get(i)).activityInfo.name;
    				label = ((ResolveInfo) launcherList.get(i)).activityInfo.loadLabel(pm).toString();
    				icon = ((ResolveInfo) launcherList.get(i)).activityInfo.loadIcon(context.getPackageManager());
				  // The icon pack replaces the system icon only when enabled in settings, a pack
				  // other than DEFAULT is named and one was created; the system icon is passed to
				  // getIconFor as well.
				  if (useIconPack && !iconPackName.equals("DEFAULT") && iconPack!=null)
				  icon = iconPack.getIconFor(activityName,packageName, icon);

					FolderAppItem appInfo = new FolderAppItem(packageName, label, icon);
					appInfo.id = packageName.hashCode();
					appInfo.className = activityName;
    				installedApps.add(appInfo);
    			}

    			Collections.sort(installedApps);
    		} catch (Exception e) {
    		    e.printStackTrace();
			}
    		return installedApps;
    	}

		/**
		 * Runs on the main thread from onPostExecute; overrides call this first so the progress
		 * bar is hidden before they install the adapter.
		 */
		protected void finishLoading(ArrayList<FolderAppItem> result) {
			super.onPostExecute(result);
			if (progressBar!=null) progressBar.setVisibility(GONE);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return queryLauncherApps();
		}

		@Override
		protected void onPostExecute(Object result) {
			finishLoading((ArrayList<FolderAppItem>)result);
		}

		@Override
		protected void onPreExecute() {

			// Read here, on the main thread before doInBackground starts, so the query sees fixed
			// values; a stored 1 turns icon packs on, anything else leaves them off.
			useIconPack = ControlSettings.getIntSetting(prefs,"ENABLE_SUPPORT_ICON_PACK",0)==1;
			if (progressBar!=null) progressBar.setVisibility(VISIBLE);
			if (iconPack==null){
				iconPackName = ControlSettings.getStringSetting(prefs,"BAR_ICON_PACK","DEFAULT");
				IconPackManager mgr = new IconPackManager(); mgr.context = context;
				iconPack = mgr.newPack(iconPackName);
			}
			super.onPreExecute();
		}

    }

	/**
	 * Stores package, label and class joined by separator, so package a.b, label Mail and class
	 * a.b.Main give a.b&&&Mail&&&a.b.Main; the position is not used.
	 */
	private void saveAppEntry(int pos, FolderAppItem item){
		try {

			if (!pickerKey.equals("")) {

				ControlSettings.setStringSetting(prefs, pickerKey, item.packageName + separator + item.label
													+ separator + item.className );
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@SuppressLint("StaticFieldLeak")
	public final void setPickerViewData(String key){

		try{
				 pickerKey = key;

				String originKey = ControlSettings.getStringSetting(prefs,key,"");

				if(!originKey.equals("")){

					// parts[0] is the package and parts[1] the label, which setSelectedApp uses to
					// mark the saved row.
					final String[] parts = originKey.split(separator);

					if (apps.isEmpty()){

							new AppLoadTask(){

									@Override
									protected void finishLoading(ArrayList<FolderAppItem> result) {
										super.finishLoading(result);
										apps = result;
										adapter = new AppPickerAdapter(apps, context, itemListener);
										adapter.setSelectedApp(parts[0],parts[1]);
										recyclerView.setAdapter(adapter);
										TransitionManager.beginDelayedTransition(recyclerView);
									}

							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
				} else loadApps();

		} catch (Exception e){
				// A failure reading or splitting the saved value falls back to a load with nothing
				// selected.
				loadApps();
		}

	}

	@SuppressLint("StaticFieldLeak")
	private void loadApps(){

		if (apps.isEmpty()){
			new AppLoadTask(){
				@Override
				protected void finishLoading(ArrayList<FolderAppItem> result) {
					super.finishLoading(result);
					apps = result;
					adapter = new AppPickerAdapter(apps, context, itemListener);
					recyclerView.setAdapter(adapter);
					TransitionManager.beginDelayedTransition(recyclerView);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}


}
