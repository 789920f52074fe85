/*
 * Binds ControlItem rows for an edit list with a remove icon, an edit button and a reorder handle.
 * Names and icons follow the same flagged and type rules as ControlsPickerAdapter. Remove taps go
 * to the OnItemClickListener. Edit taps open NewFolderAppsActivity with the item's meta fields.
 * Drag and drop comes from the advrecyclerview DraggableItemAdapter callbacks: a drag can start
 * only from the reorder area, onMoveItem reorders the list during the drag, and onItemDragFinished
 * rebinds everything and tells dragListener. Ids come from item timestamps so rows can be followed
 * while they move.
 */
package com.google.android.gms.compat;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import com.selsalor.tools.controlcenterOS.R;
import com.selsalor.tools.controlcenterOS.activity.NewFolderAppsActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Editable list of ControlItem rows with remove, edit and drag-to-reorder. Reordering changes the
 * backing list directly.
 */
public final class DeleteAdapter extends RecyclerView.Adapter implements DraggableItemAdapter {
    /**
     * Reordered in place by onMoveItem, so any caller holding the same list sees the new order.
     */
    private ArrayList<ControlItem> items;
    private Context context;
    private OnItemClickListener listener;

    private LetterColorPalette letterColors;
    private RoundedCorners cornerTransform;
    private RequestOptions requestOptions;

    /**
     * Shared by handleClick and handleEditClick, so a remove tap followed within 500 ms by an edit
     * tap, or the reverse, drops the second one.
     */
    private long lastClickTime = 0;

    /**
     * Optional callback run when a drag ends; when null, nothing outside the adapter is told.
     */
    public DragItemFinishListener dragListener;

    public DeleteAdapter(ArrayList<ControlItem> items, Context context, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.letterColors = LetterColorPalette.DEFAULT;
        this.cornerTransform = new RoundedCorners(context.getResources().getDimensionPixelOffset(R.dimen.image_radius));
        this.requestOptions = new RequestOptions()
                .override(100);
        // Declares that getItemId returns a fixed id per item, so each item's timestamp must be
        // unique in the list and must not change while the item is in it.
        setHasStableIds(true);
    }

    private void handleClick(int position, View v) {
        // Remove taps within 500 ms of the last accepted tap, of either kind, are ignored:
        // accepted at 700 ms, the next passes from 1200 ms.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (listener != null) {
            // Only the listener is told; the adapter removes nothing itself, so the caller must
            // change the list and notify.
            listener.onClick(position, items.get(position));
        }
    }


    /**
     * Opens the editor for a type 4 item, passing the position captured when the row was bound.
     */
    private void handleEditClick(ControlItem item, int position, View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        try {
            Intent intent = new Intent(context, NewFolderAppsActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that is not an
            // Activity, and SINGLE_TOP reuses the activity if it is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The extras carry meta.tag as SAVE_LABEL and meta.name as SAVE_NAME, with
            // IS_EDIT_MODE set to true and the row's POSITION.
            intent.putExtra("SAVE_LABEL", item.meta.tag);
            intent.putExtra("SAVE_NAME", item.meta.name);
            intent.putExtra("IS_EDIT_MODE", true);
            intent.putExtra("POSITION", position);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeleteViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_delete_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        DeleteViewHolder tileHolder = (DeleteViewHolder) holder;
        final ControlItem item = this.items.get(position);
        // A reused row may still show the edit button of the folder it held before.
        tileHolder.editButton.setVisibility(View.GONE);

        try {
            // Flagged items always load label with rounded corners and a time-based signature, so
            // every bind loads it again instead of using Glide's cache. The type only decides
            // which object supplies the name.
            if (item.flagged) {
                switch (item.type) {
                    case 1: {
                        tileHolder.nameText.setText(item.source.name);
                        Glide.with(context).load(item.label)
                                .apply(RequestOptions.bitmapTransform(this.cornerTransform)
                                        .signature(new ObjectKey(System.currentTimeMillis() + "")))
                                .apply(this.requestOptions)
                                .into(tileHolder.appIcon);
                        break;
                    }
                    case 2: {
                        tileHolder.nameText.setText(item.target.name);
                        Glide.with(context).load(item.label)
                                .apply(RequestOptions.bitmapTransform(this.cornerTransform)
                                        .signature(new ObjectKey(System.currentTimeMillis() + "")))
                                .apply(this.requestOptions)
                                .into(tileHolder.appIcon);
                        break;
                    }
                    case 3: {
                        tileHolder.nameText.setText(item.extra.label);
                        Glide.with(context).load(item.label)
                                .apply(RequestOptions.bitmapTransform(this.cornerTransform)
                                        .signature(new ObjectKey(System.currentTimeMillis() + "")))
                                .apply(this.requestOptions)
                                .into(tileHolder.appIcon);
                        break;
                    }
                    case 4: {
                        tileHolder.nameText.setText(item.meta.name);

                        // Only type 4 items whose meta.action is 5 show the edit button; every
                        // other row keeps the GONE set above.
                        if (item.meta.action == 5) {
                            tileHolder.editButton.setVisibility(View.VISIBLE);
                        }

                        Glide.with(context).load(item.label)
                                .apply(RequestOptions.bitmapTransform(this.cornerTransform)
                                        .signature(new ObjectKey(System.currentTimeMillis() + "")))
                                .apply(this.requestOptions)
                                .into(tileHolder.appIcon);

                        break;
                    }
                }
            } else {
                switch (item.type) {
                    case 1: {
                        tileHolder.nameText.setText(item.source.name);
                        // A round, bold, upper-cased first letter, coloured by the palette from
                        // the name, is built only when the source has no icon; charAt(0) requires
                        // a non-empty name.
                        LetterIconBuilder letterBuilder = null;
                        if (item.source.icon == null) {
                            char letter = item.source.name.charAt(0);
                            letterBuilder = LetterIconBuilder.builder()
                                    .beginConfig().bold().toUpperCase().endConfig()
                                    .buildRound(String.valueOf(letter), letterColors.getColor(item.source.name));
                        }
                        // With a null icon, Glide shows the letter placeholder; a real icon is
                        // circle-cropped and sized to 100 pixels.
                        Glide.with(context).load(item.source.icon)
                                .placeholder(letterBuilder)
                                .apply(RequestOptions.circleCropTransform())
                                .apply(this.requestOptions)
                                .into(tileHolder.appIcon);
                        break;
                    }
                    case 2: {
                        tileHolder.nameText.setText(item.target.name);
                        // Keying the cache on iconSignature means a new signature value forces a
                        // fresh load of iconPath.
                        Glide.with(context).load(item.target.iconPath)
                                .apply(this.requestOptions)
                                .apply(new RequestOptions()
                                        .signature(new ObjectKey(item.target.iconSignature)))
                                .into(tileHolder.appIcon);
                        break;
                    }
                    case 3: {
                        tileHolder.nameText.setText(item.extra.label);
                        Glide.with(context).load("")
                                .placeholder(item.extra.icon)
                                .apply(this.requestOptions)
                                .into(tileHolder.appIcon);
                        break;
                    }
                    case 4: {
                        tileHolder.nameText.setText(item.meta.name);

                        // Same edit-button rule as for flagged type 4 items.
                        if (item.meta.action == 5) {
                            tileHolder.editButton.setVisibility(View.VISIBLE);
                        }

                        tileHolder.appIcon.setImageResource(item.meta.iconRes);
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Attached on every row, but it can only be tapped where the button was made visible
        // above.
        tileHolder.editButton.setOnClickListener(v -> handleEditClick(item, position, v));

        tileHolder.removeIcon.setOnClickListener(v -> handleClick(position, v));

        // Restyle the row only when its drag state flags were updated
        if ((tileHolder.getDragState().getFlags() & DraggableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            // The active flag selects the dark background with white text and tints. Otherwise the
            // light style applies only while the dragging flag is clear; while dragging, the row
            // keeps its current look.
            if ((tileHolder.getDragState().getFlags() & DraggableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                Context ctx = context;
                tileHolder.container.setBackgroundResource(R.drawable.item_color_anim_dark);
                tileHolder.nameText.setTextColor(ContextCompat.getColor(ctx, android.R.color.white));
                tileHolder.reorderIcon.setColorFilter(ContextCompat.getColor(ctx, android.R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
                tileHolder.editButton.setColorFilter(ContextCompat.getColor(ctx, android.R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
            } else if ((tileHolder.getDragState().getFlags() & DraggableItemConstants.STATE_FLAG_DRAGGING) == 0) {
                Context ctx = context;
                tileHolder.container.setBackgroundResource(R.drawable.item_color_anim);
                tileHolder.reorderIcon.setColorFilter(ContextCompat.getColor(ctx, R.color.textlight), android.graphics.PorterDuff.Mode.SRC_IN);
                tileHolder.editButton.setColorFilter(ContextCompat.getColor(ctx, R.color.textlight), android.graphics.PorterDuff.Mode.SRC_IN);
                tileHolder.nameText.setTextColor(ContextCompat.getColor(ctx, R.color.textlight));
            }
        }
    }

    /**
     * Replaces the list reference and rebinds all rows; the drag code then works on the new list.
     */
    public void setItems(ArrayList<ControlItem> items) {
        try {
            this.items = items;
            notifyDataSetChanged();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // Dragging is allowed only when DragHelper.isPointInView accepts the touch point against the
        // reorder area rather than the whole row.
        View view = ((DeleteViewHolder) holder).reorderLayout;
        return DragHelper.isPointInView(view, x, y);
    }

    /**
     * Returning null sets no range, so an item may be dragged across the whole list.
     */
    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        return null;
    }

    /**
     * Every drop position is accepted.
     */
    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    /**
     * Rebinds all rows so each one reads its updated drag state flags in onBindViewHolder.
     */
    @Override
    public void onItemDragStarted(int position) {
        notifyDataSetChanged();
    }

    /**
     * The id is the item's timestamp, so two items with the same timestamp would share an id.
     */
    @Override public long getItemId(int position) {
        return items.get(position).timestamp;
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // Rebinds all rows once the drag ends, because the moves made during it sent no
        // notification.
        notifyDataSetChanged();
        // Called after the rebind, so the callback runs once the rows show the final order.
        if (dragListener != null) {
            dragListener.onDragItemFinish();
        }
    }

    @Override public void onMoveItem(int fromPosition, int toPosition) {
        // The item is taken out and put back at its drop position: from 0 to 2 on [A, B, C, D]
        // gives [B, C, A, D]. Nothing is notified here.
        if (fromPosition == toPosition) {
            return;
        }

        // Change the item positions in the backing dataset
        items.add(toPosition, items.remove(fromPosition));
    }

    public interface OnItemClickListener {
        void onClick(int position, ControlItem item);
    }

    /**
     * Extends the library's draggable holder, so getDragState supplies the flags read in
     * onBindViewHolder.
     */
    final class DeleteViewHolder extends AbstractDraggableItemViewHolder {
        AppCompatImageView removeIcon;
        RelativeLayout container;

        AppCompatImageView appIcon;
        TextView nameText;

        /**
         * The touch area tested in onCheckCanStartDrag; a drag can begin only from inside it.
         */
        RelativeLayout reorderLayout;
        AppCompatImageView reorderIcon;

        AppCompatImageView editButton;

        DeleteViewHolder(View v) {
            super(v);
            removeIcon = v.findViewById(R.id.remove_icon);
            container = v.findViewById(R.id.container);

            appIcon = v.findViewById(R.id.icon_app);
            nameText = v.findViewById(R.id.tvItemName);

            reorderLayout = v.findViewById(R.id.relativeReorder);
            reorderIcon = v.findViewById(R.id.ivReorder);

            editButton = v.findViewById(R.id.edit_btn);
        }
    }
}
