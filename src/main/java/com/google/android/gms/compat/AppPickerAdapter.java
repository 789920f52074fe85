/*
 * Shows FolderAppItem rows for picking one app, marks the chosen row with a radio button, and
 * reports each accepted tap to an OnAppPickerClickListener. The choice is held as a package name
 * plus a label. onBindViewHolder compares each row against both. onAppSelected stores the tapped
 * row's pair through setSelectedApp, calls the listener, then rebinds every row so the mark moves.
 * Taps within 500 ms of the last accepted one are ignored.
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
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.selsalor.tools.controlcenterOS.R;

import java.util.ArrayList;

public final class AppPickerAdapter extends RecyclerView.Adapter {
    private ArrayList<FolderAppItem> apps;
    private Context context;
    private OnAppPickerClickListener listener;
    /**
     * Together with selectedName, this identifies the chosen row. Both start null, so no row is
     * marked until a selection is set, because equals(null) is false.
     */
    private String selectedPackage;
    private String selectedName;
    private long lastClickTime = 0;
    private RequestOptions requestOptions;

    public AppPickerAdapter(ArrayList<FolderAppItem> apps, Context context, OnAppPickerClickListener listener) {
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

        return new AppPickerViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_app_picker,
                parent,
                false
        ));
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility", "RecyclerView"})
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AppPickerViewHolder appPickerViewHolder = ((AppPickerViewHolder) holder);
        FolderAppItem app = apps.get(position);

        // Both label and package must match, so two entries of one package with different labels
        // are told apart. Visibility is set on both branches because a recycled holder keeps the
        // previous row's state.
        if (app.label.equals(selectedName) && app.packageName.equals(selectedPackage)) {
            appPickerViewHolder.radioButton.setVisibility(View.VISIBLE);
        } else {
            appPickerViewHolder.radioButton.setVisibility(View.GONE);
        }

        appPickerViewHolder.nameView.setText(app.label);
        Glide.with(context)
                .load("")
                .placeholder(apps.get(position).icon)
                .apply(requestOptions)
                .into(appPickerViewHolder.icon);

        // The app and position are captured from this bind and stay fixed until the row is bound
        // again.
        appPickerViewHolder.container.setOnClickListener(v -> this.onAppSelected(app, position, v));
    }

    /**
     * The same 500 ms rule as the other list adapters applies. The selection is stored before the
     * listener runs, and notifyDataSetChanged comes last so every row is redrawn: the old mark is
     * hidden and the new one shown.
     */
    private void onAppSelected(FolderAppItem app, int position, View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        setSelectedApp(app.packageName, app.label);
        if (listener != null) {
            listener.onClick(position, apps.get(position));
        }

        notifyDataSetChanged();
    }

    /**
     * Only stores the pair. Marks change on the next bind, such as the full refresh that
     * onAppSelected triggers, so a caller that sets the selection directly needs its own refresh.
     */
    public final void setSelectedApp(String packageName, String appName) {
        this.selectedPackage = packageName;
        this.selectedName = appName;
    }

    public interface OnAppPickerClickListener {
        void onClick(int position, FolderAppItem appItem);
    }

    final class AppPickerViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView icon;
        TextView nameView;
        View container;
        AppCompatRadioButton radioButton;

        AppPickerViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.appIcon);
            nameView = itemView.findViewById(R.id.appName);
            container = itemView.findViewById(R.id.app_container);
            radioButton = itemView.findViewById(R.id.appChecked);
        }

    }
}
