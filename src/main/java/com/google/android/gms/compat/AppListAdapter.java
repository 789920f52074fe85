/*
 * Shows a list of FolderAppItem rows, each with the item's label and icon, and reports taps on a
 * row's drag_handle view to an OnAppListClickListener. The RecyclerView fills rows through
 * getItemCount, onCreateViewHolder and onBindViewHolder. Each bind attaches a click handler that
 * captures the row's position. onItemClicked drops any tap within 500 ms of the last accepted one,
 * then passes that position and its item to the listener.
 */
package com.google.android.gms.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.selsalor.tools.controlcenterOS.R;

import java.util.ArrayList;

public final class AppListAdapter extends RecyclerView.Adapter {
    /**
     * Read on every bind and click. The list object passed to the constructor is kept as is, so
     * changes the caller makes to it show once the adapter is notified.
     */
    public ArrayList<FolderAppItem> apps;
    private Context context;
    private OnAppListClickListener listener;
    /**
     * Time of the last accepted tap on the SystemClock.elapsedRealtime clock, which counts from
     * boot and ignores wall-clock changes.
     */
    private long lastClickTime = 0;
    /**
     * Shared by every bind so Glide sizes each icon to 150 by 150 pixels.
     */
    private RequestOptions requestOptions;

    public AppListAdapter(ArrayList<FolderAppItem> apps, Context context, OnAppListClickListener listener) {
        this.apps = apps;
        this.context = context;
        this.listener = listener;
        requestOptions = new RequestOptions().override(150);
    }

    @Override
    public final int getItemCount() {
        return apps.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new AppListViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_list_app,
                parent,
                false
        ));
    }

    @Override
    @SuppressLint("RecyclerView")
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AppListViewHolder appPickerViewHolder = ((AppListViewHolder) holder);

        appPickerViewHolder.nameView.setText(apps.get(position).label);
        Glide.with(context)
                .load("")
                .placeholder(apps.get(position).icon)
                .apply(requestOptions)
                .into(appPickerViewHolder.icon);

        appPickerViewHolder.dragHandle.setOnClickListener(v -> this.onItemClicked(position, v));
    }

    /**
     * Only accepted taps reset lastClickTime. Example: taps at 10,000 ms and 10,300 ms; the second
     * is 300 ms later and is dropped, and a tap at 10,600 ms is accepted.
     */
    private void onItemClicked(int position, View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (this.listener != null) {
            this.listener.onClick(position, apps.get(position));
        }
    }

    public interface OnAppListClickListener {
        void onClick(int position, FolderAppItem appItem);
    }

    final class AppListViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView icon;
        TextView nameView;
        View dragHandle;

        public AppListViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon_app);
            nameView = itemView.findViewById(R.id.tv_app_name);
            dragHandle = itemView.findViewById(R.id.drag_handle);
        }
    }
}
