/*
 * Shows AddItem rows, each with a name and a drawable-resource icon, and reports a tap on a row's
 * add icon to a listener together with its position and item. Taps pass through a 500 ms debounce
 * that all rows share. setItems swaps in a new list and rebinds every row.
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

import com.selsalor.tools.controlcenterOS.R;

import java.util.ArrayList;

/**
 * Lists AddItem entries with an icon and name. Only the add icon reacts to taps.
 */
public final class AddAdapter extends RecyclerView.Adapter {
    /**
     * Backing list, read by position on each bind and tap; its size is the row count.
     */
    private ArrayList<AddItem> items;
    private Context context;
    private OnItemClickListener listener;

    /**
     * SystemClock.elapsedRealtime of the last accepted tap, shared by all rows, so a quick tap on
     * a second row is dropped too.
     */
    private long lastClickTime = 0;

    public AddAdapter(ArrayList<AddItem> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    private void handleClick(int position, View v) {
        // Taps less than 500 ms after the last accepted one are ignored: if one was accepted at
        // 1000 ms, a tap at 1300 is dropped and one at 1600 passes. Only accepted taps move the
        // mark.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // With no listener, an accepted tap only updates the timestamp.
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
        return new AddViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_add_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        AddViewHolder tileHolder = (AddViewHolder) holder;
        tileHolder.label.setText(items.get(position).name);
        tileHolder.icon.setImageResource(items.get(position).iconRes);

        // The listener is set again on every bind, so a recycled row reports the position it was
        // last bound to.
        tileHolder.addIcon.setOnClickListener(v -> handleClick(position, v));

    }

    public void setItems(ArrayList<AddItem> items) {
        try {
            // The new list is kept as given, and every row is rebound without computing moves.
            this.items = items;
            notifyDataSetChanged();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public interface OnItemClickListener {
        void onClick(int position, AddItem item);
    }

    final class AddViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView addIcon;

        AppCompatImageView icon;
        TextView label;

        AddViewHolder(View v) {
            super(v);
            addIcon = v.findViewById(R.id.add_icon);

            icon = v.findViewById(R.id.icon_app);
            label = v.findViewById(R.id.tvItemName);
        }
    }
}
