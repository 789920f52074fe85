/*
 * Shows the chosen FolderAppItem rows in a list the user can reorder by dragging, through the
 * DraggableItemAdapter interface of the advrecyclerview library. Rows with a package show a label,
 * an icon and a remove button whose accepted tap goes to an OnSelectedAppClickListener. During a
 * drag the library calls onMoveItem, which swaps entries in the shared list. The drag start and
 * finish callbacks rebind every row. Stable ids come from each item's id field, and after a drop
 * the ids of rows with an empty package are set to their new index.
 */
package com.google.android.gms.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import com.selsalor.tools.controlcenterOS.R;

import java.util.ArrayList;
import java.util.Collections;

public final class SelectedAppAdapter extends RecyclerView.Adapter implements DraggableItemAdapter {
    /**
     * The adapter data set
     */
    ArrayList<FolderAppItem> apps;
    int sortIndex;
    private Context context;
    private OnSelectedAppClickListener listener;
    /**
     * Shared by the remove button and the icon, so a tap on either starts a 500 ms window in which
     * taps on both are ignored.
     */
    private long lastClickTime = 0;
    private RequestOptions requestOptions;

    public SelectedAppAdapter(ArrayList<FolderAppItem> apps, Context context, OnSelectedAppClickListener listener) {
        this.apps = apps;
        this.context = context;
        this.listener = listener;

        // Items have stable ids.
        this.setHasStableIds(true);

        sortIndex = 0;

        requestOptions = new RequestOptions().override(150);
    }

    @Override
    public final int getItemCount() {
        return apps.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new SelectedAppViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_list_app_sellected,
                parent,
                false
        ));
    }

    @Override
    @SuppressLint("RecyclerView")
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SelectedAppViewHolder appPickerViewHolder = ((SelectedAppViewHolder) holder);
        FolderAppItem appItem = apps.get(position);

        // Rows with an empty package name show no label, icon or remove button.
        if (!appItem.packageName.equals("")) {
            appPickerViewHolder.nameView.setText(appItem.label);
            Glide.with(context)
                    .load("")
                    .placeholder(appItem.icon)
                    .apply(requestOptions)
                    .into(appPickerViewHolder.icon);

            appPickerViewHolder.removeIcon.setVisibility(View.VISIBLE);
        } else {
            appPickerViewHolder.nameView.setText("");
            // clear stops any pending Glide load into this recycled view and removes its image, so
            // an empty row does not show a previous row's icon.
            Glide.with(context).clear(appPickerViewHolder.icon);
            // INVISIBLE rather than GONE keeps the button's space, so empty rows keep the same
            // layout as filled ones.
            appPickerViewHolder.removeIcon.setVisibility(View.INVISIBLE);
        }
        appPickerViewHolder.icon.setOnClickListener(v -> this.onDragHandleClicked(v));
        // The position is captured here. The full rebinds at drag start and finish refresh it
        // after rows move.
        appPickerViewHolder.removeIcon.setOnClickListener(v -> this.onItemClicked(position, v));
    }

    @Override
    public final boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // Any row, empty ones included, can start a drag. onCheckCanDrop below likewise accepts
        // every drop position.
        return true;
    }

    @Override
    public final ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        return null;
    }

    @Override
    public final boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public final void onItemDragStarted(int position) {
        notifyDataSetChanged();
    }

    @Override
    public final long getItemId(int position) {
        // With stable ids on, the RecyclerView tracks rows by this value across moves, and it
        // requires each item's id to be unique.
        return apps.get(position).id;
    }

    @Override
    public final void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
        // The renumbering runs in a later message on the current thread's looper, after the rebind
        // request above. Example: an empty row dropped at index 3 gets id 3, while rows with a
        // package keep their ids.
        new Handler().post(new Runnable() {
            public final void run() {

                for (int i = 0; i < apps.size(); i++) {
                    FolderAppItem appItem = apps.get(i);
                    if (appItem.packageName.equals(""))
                        appItem.id = i;
                }
                switch (sortIndex) {
                }
            }
        });
    }

    @Override
    public final void onMoveItem(int from, int to) {
        if (from == to) {
            return;
        }
        // Swaps rather than shifts. With [A, B, C, D], a move from 0 to 3 gives [D, B, C, A].
        Collections.swap(this.apps, to, from);
    }

    private void onItemClicked(int position, View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (this.listener != null) {
            this.listener.onClick(position, apps.get(position));
        }
    }

    /**
     * Records the tap time only. That blocks a remove tap for the next 500 ms.
     */
    private void onDragHandleClicked(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
    }

    public interface OnSelectedAppClickListener {
        void onClick(int position, FolderAppItem appItem);
    }

    final class SelectedAppViewHolder extends AbstractDraggableItemViewHolder {
        AppCompatImageView icon, removeIcon;
        TextView nameView;
        View dragHandle;

        public SelectedAppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_app);
            removeIcon = itemView.findViewById(R.id.icon_remove_app);
            nameView = itemView.findViewById(R.id.tv_app_name);
            dragHandle = itemView.findViewById(R.id.drag_handle);
        }
    }
}
