/*
 * Fills a picker list of ControlItem rows and reports a tap on a row's container to a listener,
 * then rebinds the whole list. Each bind checks flagged first: flagged items load an image from
 * item.label with rounded corners and a time-based signature. Unflagged items choose their icon
 * source by type: a letter icon or the source icon, a file path, an in-memory drawable or a
 * resource. The palette, the corner radius from R.dimen.image_radius and the 100-pixel size are
 * built once in the constructor and reused for every row. A 500 ms debounce shared by all rows
 * gates both the listener and the rebind.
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import com.selsalor.tools.controlcenterOS.R;

import java.util.ArrayList;

/**
 * Binds picker rows for ControlItem entries. The name and icon come from source, target, extra or
 * meta for type 1, 2, 3 or 4. Any other type leaves the recycled row's text and icon unchanged.
 */
public final class ControlsPickerAdapter extends RecyclerView.Adapter {
    private ArrayList<ControlItem> items;
    private Context context;
    private OnItemClickListener listener;

    /**
     * Palette for generated letter icons; its getColor is given the source name, so the colour is
     * picked from the name.
     */
    private LetterColorPalette letterColors;
    /**
     * Rounds the corners of flagged items' images by the image_radius dimension, in pixels.
     */
    private RoundedCorners cornerTransform;
    /**
     * Shared options that size every request to 100 by 100 pixels.
     */
    private RequestOptions requestOptions;

    private long lastClickTime = 0;

    public ControlsPickerAdapter(ArrayList<ControlItem> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.letterColors = LetterColorPalette.DEFAULT;
        this.requestOptions = new RequestOptions()
                .override(100);
        this.cornerTransform = new RoundedCorners(context.getResources().getDimensionPixelOffset(R.dimen.image_radius));
    }

    private void handleClick(int position, View v) {
        // Taps less than 500 ms after the last accepted one are dropped: accepted at 4000 ms, a
        // tap at 4200 is ignored and one at 4500 passes.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (listener != null) {
            listener.onClick(position, items.get(position));
        }
        // Runs after every accepted tap, even with no listener, so any change the listener made to
        // the items shows on all rows.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ControlsPickerAdapter.AppViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_controls_picker, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        AppViewHolder appHolder = (AppViewHolder) holder;
        final ControlItem item = this.items.get(position);

        // A NullPointerException from a missing source, target, extra or meta object is logged.
        // The rest of the bind is then skipped, so this row gets no click listener on that pass.
        try {
            if (item.flagged) {
                switch (item.type) {
                    case 1: {
                        appHolder.name.setText(item.source.name);
                        // A signature built from the current time differs between binds, so Glide
                        // does not reuse its cached copy and loads label again each time the row
                        // binds. The name comes from source, but the image comes from label.
                        Glide.with(context).load(item.label)
                                .apply(this.requestOptions)
                                .apply(RequestOptions.bitmapTransform(cornerTransform)
                                        .signature(new ObjectKey(System.currentTimeMillis() + "")))
                                .into(appHolder.icon);
                        break;
                    }
                    case 2: {
                        appHolder.name.setText(item.target.name);
                        Glide.with(context).load(item.label)
                                .apply(this.requestOptions)
                                .apply(RequestOptions.bitmapTransform(cornerTransform)
                                        .signature(new ObjectKey(System.currentTimeMillis() + "")))
                                .into(appHolder.icon);
                        break;
                    }
                    case 3: {
                        appHolder.name.setText(item.extra.label);
                        Glide.with(context).load(item.label)
                                .apply(this.requestOptions)
                                .apply(RequestOptions.bitmapTransform(cornerTransform)
                                        .signature(new ObjectKey(System.currentTimeMillis() + "")))
                                .into(appHolder.icon);
                        break;
                    }
                    case 4: {
                        appHolder.name.setText(item.meta.name);
                        Glide.with(context).load(item.label)
                                .apply(this.requestOptions)
                                .apply(RequestOptions.bitmapTransform(cornerTransform)
                                        .signature(new ObjectKey(System.currentTimeMillis() + "")))
                                .into(appHolder.icon);
                        break;
                    }
                }
            } else {
                switch (item.type) {
                    case 1: {
                        appHolder.name.setText(item.source.name);
                        // Stays null when the source has an icon, so Glide then gets no
                        // placeholder.
                        LetterIconBuilder letterBuilder = null;
                        if (item.source.icon == null) {
                            // charAt(0) needs a non-empty name. An empty one throws
                            // StringIndexOutOfBoundsException, which the NullPointerException
                            // catch does not handle.
                            char letter = item.source.name.charAt(0);
                            letterBuilder = LetterIconBuilder.builder()
                                    .beginConfig().bold().toUpperCase().endConfig()
                                    .buildRound(String.valueOf(letter), letterColors.getColor(item.source.name));
                        }
                        // With a null icon model, Glide shows the letter drawable given as
                        // placeholder; otherwise the loaded icon is circle-cropped.
                        Glide.with(context).load(item.source.icon)
                                .placeholder(letterBuilder)
                                .apply(this.requestOptions)
                                .apply(RequestOptions.circleCropTransform())
                                .into(appHolder.icon);
                        break;
                    }
                    case 2: {
                        appHolder.name.setText(item.target.name);
                        // The cache key includes target.iconSignature, so a cached copy of
                        // iconPath is reused only while that value stays the same.
                        Glide.with(context).load(item.target.iconPath)
                                .apply(this.requestOptions)
                                .apply(new RequestOptions()
                                        .signature(new ObjectKey(item.target.iconSignature)))
                                .into(appHolder.icon);
                        break;
                    }
                    case 3: {
                        appHolder.name.setText(item.extra.label);
                        // The item's own drawable is shown through the placeholder slot with the
                        // shared size options.
                        Glide.with(context).load("")
                                .placeholder(item.extra.icon)
                                .apply(this.requestOptions)
                                .into(appHolder.icon);
                        break;
                    }
                    case 4: {
                        appHolder.name.setText(item.meta.name);
                        // Type 4 sets a drawable resource directly, without Glide.
                        appHolder.icon.setImageResource(item.meta.iconRes);
                        break;
                    }
                }
            }

            appHolder.container.setOnClickListener(v -> handleClick(position, v));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    final class AppViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView icon;
        TextView name;
        View container;

        AppViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.appIcon);
            name = v.findViewById(R.id.appName);
            container = v.findViewById(R.id.app_container);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position, ControlItem item);
    }
}
