/*
 * Lists FolderAppItem entries with name, package and icon, and lets the user toggle one as the
 * default media app, kept in the PlayerSettings from DragHelper.getPrefs. The constructor loads
 * the saved package. onBindViewHolder checks the row whose package matches it and records that
 * row's position. A tap calls the listener, then either clears the choice when the same row is
 * tapped again or moves it to the tapped row. It then writes three settings through saveSelection
 * and rebinds every row.
 */
package com.google.android.gms.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.selsalor.tools.controlcenterOS.R;

import java.util.ArrayList;

public final class AppSelectionAdapter extends RecyclerView.Adapter {
    private ArrayList<FolderAppItem> apps;
    private Context context;
    /**
     * -1 means no checked row has been bound yet. The value is set only when the saved package's
     * row binds or a row is tapped, so it can lag behind selectedPackage until then.
     */
    private int selectedPosition = -1;
    private OnAppSelectionListener listener;
    private String selectedPackage;
    private PlayerSettings prefs;

    public AppSelectionAdapter(ArrayList<FolderAppItem> apps, Context context, OnAppSelectionListener listener) {
        this.apps = apps;
        this.context = context;
        this.prefs = DragHelper.getPrefs(context);
        this.listener = listener;
        // The package saved earlier under PACKET_ACTIVE_MEDIA_DEFAULT, or an empty string when
        // none is stored.
        this.selectedPackage = ControlSettings.getStringSetting(prefs, MusicActions.PACKET_ACTIVE_MEDIA_DEFAULT, "");
    }

    @Override
    public final int getItemCount() {
        return apps.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new AppSelectionViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_app_player,
                parent,
                false
        ));
    }

    @Override
    @SuppressLint("RecyclerView")
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AppSelectionViewHolder appPickerViewHolder = ((AppSelectionViewHolder) holder);
        FolderAppItem appItem = apps.get(position);

        appPickerViewHolder.nameView.setText(appItem.appName);
        appPickerViewHolder.packageView.setText(appItem.packageName);
        appPickerViewHolder.icon.setImageDrawable(appItem.icon);

        // The checked state is set on both branches because a recycled holder may still show the
        // previous row's state.
        if (appItem.packageName.equals(selectedPackage)) {
            selectedPosition = position;
            appPickerViewHolder.checkBox.setChecked(true);
        } else {
            appPickerViewHolder.checkBox.setChecked(false);
        }
        appPickerViewHolder.container.setOnClickListener(v -> onItemClicked(position, appItem, v));
    }

    /**
     * Nothing changes when no listener was given. The listener runs first. If it or any later step
     * throws, the catch skips the rest, so the selection and saved settings stay as they were.
     */
    private void onItemClicked(int position, FolderAppItem appItem, View v) {
        if (this.listener != null) {

            try {
                this.listener.onClick(position, appItem);

                // Example: with row 2 selected, tapping row 2 clears the choice and the saved
                // values. Tapping row 4 instead moves the check there and saves row 4's values.
                if (selectedPosition == position) {
                    selectedPosition = -1;
                    selectedPackage = "";
                    saveSelection(appItem, false);
                } else {
                    selectedPosition = position;
                    selectedPackage = appItem.packageName;
                    saveSelection(appItem, true);
                }

                notifyDataSetChanged();

            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Writes all three keys together so they describe one app, or blanks all three. Only after
     * those writes does it send ACTION_UPDATE_MUSIC_DEFAULT through DragHelper.
     */
    private void saveSelection(FolderAppItem appItem, boolean isSet) {
        if (isSet) {
            ControlSettings.setStringSetting(prefs, MusicActions.MEDIA_APP_NAME_DEFAULT, appItem.appName);
            // The component setting stores the item's label field, while the name setting above
            // stores appName.
            ControlSettings.setStringSetting(prefs, MusicActions.COMPONENT_ACTIVE_MEDIA_DEFAULT, appItem.label);
            ControlSettings.setStringSetting(prefs, MusicActions.PACKET_ACTIVE_MEDIA_DEFAULT, appItem.packageName);
        } else {
            ControlSettings.setStringSetting(prefs, MusicActions.MEDIA_APP_NAME_DEFAULT, "");
            ControlSettings.setStringSetting(prefs, MusicActions.COMPONENT_ACTIVE_MEDIA_DEFAULT, "");
            ControlSettings.setStringSetting(prefs, MusicActions.PACKET_ACTIVE_MEDIA_DEFAULT, "");
        }

        DragHelper.sendBroadcastAction(MusicActions.ACTION_UPDATE_MUSIC_DEFAULT, context);
    }

    public interface OnAppSelectionListener {
        void onClick(int position, FolderAppItem appItem);
    }

    final class AppSelectionViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameView, packageView;
        RelativeLayout container;
        AppCompatCheckBox checkBox;

        AppSelectionViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.im_item_app);
            nameView = itemView.findViewById(R.id.tv_item_app);
            packageView = itemView.findViewById(R.id.tv_item_app_packet);
            container = itemView.findViewById(R.id.container);
            checkBox = itemView.findViewById(R.id.switchButton);
        }
    }
}
