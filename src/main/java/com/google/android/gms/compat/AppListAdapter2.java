/*
 * Binds FolderAppItem rows that show appName and the item's in-memory icon through Glide. A click
 * on a row's drag_handle view goes to a listener with its position and item after a 500 ms
 * debounce. The list given to the constructor is kept by reference and read by position on every
 * bind and click.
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

/**
 * Lists FolderAppItem entries by name and in-memory icon. Unlike FolderAdapter, it keeps entries with an
 * empty packageName.
 */
public final class AppListAdapter2 extends RecyclerView.Adapter {
    private ArrayList<FolderAppItem> items;
    private Context context;
    private OnItemClickListener listener;

    /**
     * Shared Glide options that size every icon request to 150 by 150 pixels.
     */
    private RequestOptions requestOptions;

    /**
     * Time of the last accepted click, from SystemClock.elapsedRealtime, shared across all rows.
     */
    private long lastClickTime = 0;

    public AppListAdapter2(ArrayList<FolderAppItem> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.requestOptions = new RequestOptions()
                .override(150);
    }

    private void handleClick(int position, View v) {
        // Clicks within 500 ms of the last accepted one do nothing. If one is accepted at 2000 ms,
        // the next passes only from 2500 ms on, since a gap of exactly 500 is not less than 500.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onClick(position, items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_list_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        AppViewHolder appHolder = (AppViewHolder) holder;
        appHolder.name.setText(items.get(position).appName);
        // The icon comes from the item itself, handed to Glide as the placeholder drawable and
        // sized by the shared options.
        Glide.with(context).load("")
                .placeholder(items.get(position).icon)
                .apply(this.requestOptions)
                .into(appHolder.icon);


        // Only the drag_handle view gets a listener here, and its click is what is reported; the
        // rest of the row sets none.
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
