/*
 * Folder panel that shows a folder's apps in a three-column grid and launches the one tapped.
 * showFolder sets the title and loads the folder's items with FolderLoadTask in the background.
 * The result is wrapped in a FolderAdapter, which is installed with a layout animation 300 ms
 * later. A tap goes through itemListener to launchFolderApp, which then asks removeViewListener to
 * remove the panel. Attaching and detaching tell swipeHideListener to start and end blocking
 * swipe-to-hide, and detaching also empties the loaded list.
 */
package com.google.android.gms.compat;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;

import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.widget.GridRecyclerView;

import java.util.ArrayList;

public final class FolderExpandedView extends FadeInOutLayout  {

	GridRecyclerView recyclerView;
	FolderAdapter adapter;
	ArrayList<FolderAppItem> folderApps;
	Context context;
	private TextView folderNameView;
	FolderAdapter.OnItemClickListener itemListener;

	private OnRemoveRequestListener removeViewListener;
	private PlayerSettings prefs;
	private OnBlockingSwipeHideListener swipeHideListener;

	public FolderExpandedView(Context context) {
		super(context);
		this.context = context;
		try {
			setLayoutParams(new ConstraintLayout.LayoutParams(-1,-1));
			setId(R.id.layout_folder_expanded);
			LayoutInflater.from(context).inflate(R.layout.folder_layout, this, true);
			prefs = DragHelper.getPrefs(context);
			folderNameView = findViewById(R.id.folderName);
			recyclerView = findViewById(R.id.recyclerView);
			GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
			recyclerView.setLayoutManager(gridLayoutManager);
			itemListener = (int pos, FolderAppItem item) -> launchFolderApp(pos, item);
		} catch (Exception e){
		}
	}

	private void launchFolderApp(int position, FolderAppItem item){

		try {
			String clickedPackage = item.packageName;
			String activityName = item.className;
			Intent folderAction;

			// A stored activity class gives an explicit MAIN intent for that exact component; a
			// null or blank class falls back to the package's launch intent, which is null when
			// the package has none.
			if (activityName != null && !activityName.trim().equals("")) {
				folderAction = new Intent(Intent.ACTION_MAIN);
				folderAction.setComponent(new ComponentName(item.packageName, item.className));
			} else
				folderAction = context.getPackageManager().getLaunchIntentForPackage(clickedPackage);

			// Returning here means the panel is not removed when no intent is found.
			if (folderAction == null) {
				Toast.makeText(context, context.getString(R.string.application_not_found), Toast.LENGTH_SHORT).show();
				return;
			}

			// NEW_TASK is required to start an activity from a context that is not an Activity;
			// CLEAR_TOP brings an existing instance of the target to the top.
			folderAction.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(folderAction);
		} catch (Exception e){
			// A failed start, such as for a package no longer installed, hands the package to
			// DragHelper.openMarketPage and shows a toast; the panel is still removed afterwards.
			DragHelper.openMarketPage(context,item.packageName);
			Toast.makeText(context,"Install app first", Toast.LENGTH_SHORT).show();
		}

		if (removeViewListener != null)
			removeViewListener.onRemoveRequest();
	}

	@SuppressLint("StaticFieldLeak")
	public class FolderLoadTask extends AsyncTask {

		private String folderId;

		FolderLoadTask(String id) {
			folderId = id;
		}

		protected void finishLoading(ArrayList<FolderAppItem> result) {

			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return ControlSettings.loadItems(prefs, folderId, context);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishLoading((ArrayList<FolderAppItem>) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	@SuppressLint("StaticFieldLeak")
	public void showFolder(final String name, final String id) {
			folderNameView.setText(name);
			new FolderLoadTask(id){

					@Override
					protected void finishLoading(ArrayList<FolderAppItem> result) {
						super.finishLoading(result);
						folderApps = result;
						adapter = new FolderAdapter(folderApps, context, itemListener);
						// The adapter is set 300 ms after loading ends, and the layout animation
						// starts at that moment.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
									recyclerView.setAdapter(adapter);
									DragHelper.runLayoutAnimation(recyclerView);
							}
						}, 300);
					}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (swipeHideListener != null) swipeHideListener.onSwipeBlockingStart();
	}

	@Override
	public final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// folderApps and adapter are assigned together in showFolder, so a non-empty list means
		// the adapter exists; the list is emptied and the adapter told to redraw.
		if (folderApps != null && folderApps.size() > 0) {
			folderApps.clear();
			adapter.notifyDataSetChanged();
		}
		if (swipeHideListener != null) swipeHideListener.onSwipeBlockingEnd();

	}

	public void setOnActionNeedRemoveView(OnRemoveRequestListener listener) {
		removeViewListener = listener;
	}

	public void setOnBlockingSwipeHideListener(OnBlockingSwipeHideListener listener) {
		swipeHideListener = listener;
	}

}
