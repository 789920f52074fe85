/*
 * Lists the available controls in a vertical RecyclerView and reports a tapped one to the
 * registered ControlPickerItemListener. Loading starts in the constructor: ControlLoadTask fetches
 * the items from ControlSettings.loadControlItems off the main thread, and the anonymous override
 * of finishLoading builds the adapter back on the main thread. It reuses the app picker layout and
 * its RecyclerView id. notifyControlClicked calls the listener without a null check, so
 * setControlPickerItemClick must be called before the user can tap a row.
 */
package com.google.android.gms.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsalor.tools.controlcenterOS.R;

import java.util.ArrayList;

/**
 * A ViewGroup which displays a vertical list of available control on the device
 * to the user to choose.
 */
public final class ControlPickerView extends RelativeLayout {

	ArrayList<ControlItem> controls;
	ControlsPickerAdapter.OnItemClickListener itemListener;
	Context context;
	RecyclerView recyclerView;
	private ControlPickerItemListener pickerItemClickListener;
	private PlayerSettings prefs;

	public ControlPickerView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.custome_app_picker_view, this, true);
		this.context = context;
		prefs = DragHelper.getPrefs(context);
		recyclerView = findViewById(R.id.recyclerView_choose_app);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		controls = new ArrayList<>();
		itemListener = (int position, ControlItem controlItem) -> notifyControlClicked(position, controlItem);

			new ControlLoadTask(){

					@Override
					protected void finishLoading(ArrayList<ControlItem> result) {
						super.finishLoading(result);
						controls = result;
						ControlsPickerAdapter adapter = new ControlsPickerAdapter(controls, ControlPickerView.this.context, itemListener);
						recyclerView.setAdapter(adapter);
						TransitionManager.beginDelayedTransition(recyclerView);
					}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@SuppressLint("StaticFieldLeak")
	public class ControlLoadTask extends AsyncTask {

		/**
		 * Hook run on the main thread from onPostExecute; it adds nothing beyond AsyncTask's
		 * default, so the override in the constructor does the real work.
		 */
		protected void finishLoading(ArrayList<ControlItem> result) {
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return ControlSettings.loadControlItems(context,prefs);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishLoading((ArrayList<ControlItem>) result);
		}

		@Override
		protected void onPreExecute() {
				super.onPreExecute();
		}

	}

	/**
	 * The listener takes the item first and the position second, the reverse of the adapter's
	 * callback.
	 */
	private void notifyControlClicked(int pos, ControlItem item){
		pickerItemClickListener.onControlClicked(item, pos);
	}

	public final void setControlPickerItemClick(ControlPickerItemListener listener){
		pickerItemClickListener = listener;
	}

}
