/*
 * Shows a folder's apps, each with its label and in-memory icon, and reports taps on a row's
 * drag_handle view to a listener after a 500 ms debounce. The constructor first removes every
 * entry whose packageName is empty, and it does so on the caller's own list. Row positions and the
 * positions given to the listener therefore index the filtered list.
 */
package com.google.android.gms.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.selsalor.tools.controlcenterOS.R;

import java.util.ArrayList;

public final class FolderAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list, already stripped of empty-package entries by the constructor.
     */
    private ArrayList<FolderAppItem> folderApps;
    private Context context;
    private OnItemClickListener listener;

    /**
     * Shared options that size every icon to 150 by 150 pixels.
     */
    private RequestOptions requestOptions;

    private long lastClickTime = 0;

    public FolderAdapter(ArrayList<FolderAppItem> folderApps, Context context, OnItemClickListener listener) {
        // Entries are removed in place, and stepping i back after a removal rechecks the index the
        // next entry has shifted into. For packages ["a", "", "", "b"], i=1 removes one and drops
        // back to 0, then i=1 finds the second empty one and removes it, leaving ["a", "b"]. Every
        // packageName must be non-null, since equals is called on it.
        for (int i = 0; i < folderApps.size(); i++) {
            if (folderApps.get(i).packageName.equals("")) {
                folderApps.remove(i);
                i -= 1;
            }
        }
        this.folderApps = folderApps;
        this.context = context;
        this.listener = listener;
        this.requestOptions = new RequestOptions()
                .override(150);
    }

    private void handleClick(int position, View v) {
        // Taps within 500 ms of the last accepted one are ignored: accepted at 3000 ms, a tap at
        // 3400 is dropped and one at 3500 passes.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onClick(position, folderApps.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return folderApps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_list_app_folder, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        AppViewHolder appHolder = (AppViewHolder) holder;
        // The row shows the item's label field, whereas AppListAdapter2 shows appName.
        appHolder.name.setText(folderApps.get(position).label);
        // The item's own drawable is passed as Glide's placeholder and sized by the shared
        // options.
        Glide.with(context).load("")
                .placeholder(folderApps.get(position).icon)
                .apply(this.requestOptions)
                .into(appHolder.icon);


        // Only the drag_handle view reacts; the listener is reset on each bind with the current
        // position.
        appHolder.dragHandle.setOnClickListener(v -> handleClick(position, v));
    }

    public interface OnItemClickListener {
        void onClick(int position, FolderAppItem item);
    }

    final class AppViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView icon;
        TextView name;
        View dragHandle;

        public AppViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon_app);
            name = v.findViewById(R.id.tv_app_name);
            dragHandle = v.findViewById(R.id.drag_handle);
        }
    }
}
