/*
 * Lists queue entries as title and artist rows. A tap anywhere on a row's root view passes that
 * entry's id, not its position, to the listener after a 500 ms debounce. A null song list shows as
 * empty. Rows inflate with the parent's context, while the fallback title text uses the context
 * given to the constructor.
 */
package com.google.android.gms.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selsalor.tools.controlcenterOS.R;

import java.util.ArrayList;

public final class MusicAdapter extends RecyclerView.Adapter {
    /**
     * May be null, in which case getItemCount reports zero and no row is ever bound.
     */
    private ArrayList<QueueItemInfo> songs;
    private Context context;
    private OnSongClickListener listener;

    /**
     * Time of the last accepted tap, shared by all rows.
     */
    private long lastClickTime = 0;

    public MusicAdapter(ArrayList<QueueItemInfo> songs, Context context, OnSongClickListener listener) {
        this.songs = songs;
        this.context = context;
        this.listener = listener;
    }

    private void handleClick(int position, View v) {
        // Taps within 500 ms of the last accepted one are dropped: accepted at 10000 ms, the next
        // passes from 10500 ms.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (listener != null) {
            // Only the tapped entry's id reaches the listener.
            listener.onClick(songs.get(position).id);
        }
    }

    @Override public int getItemCount() {
        if (songs == null) {
            return 0;
        } else {
            return songs.size();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_music_normal, parent, false));
    }

    @SuppressLint("SetTextI18n") @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        SongViewHolder viewHolder = (SongViewHolder) holder;

        viewHolder.trackText.setText(songs.get(position).title);
        // A null or empty title is replaced by the service_unknown string wrapped in angle
        // brackets, overwriting the text set just above.
        if (TextUtils.isEmpty(songs.get(position).title)) {
            viewHolder.trackText.setText("<" + context.getString(R.string.service_unknown) + ">");
        }

        // The artist text is shown as it is, with no fallback.
        viewHolder.artistText.setText(songs.get(position).artist);
        // The whole row is tappable, and the listener is reset on each bind with the current
        // position.
        viewHolder.rootView.setOnClickListener(v -> handleClick(position, v));
    }

    public interface OnSongClickListener {
        void onClick(long id);
    }

    public final class SongViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private TextView trackText;
        private TextView artistText;

        public SongViewHolder(View v) {
            super(v);
            this.trackText = v.findViewById(R.id.track);
            this.artistText =  v.findViewById(R.id.artist);
            this.rootView = v.findViewById(R.id.root_view);
        }
    }
}
