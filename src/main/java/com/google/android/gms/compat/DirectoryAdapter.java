/*
 * RecyclerView adapter that shows one row per File, labelled with the file's name, and reports a
 * tapped row's File to a DirectoryListener. The adapter keeps the list it was given and reads it
 * on every count, bind and click. Changes to that list therefore show once the RecyclerView is
 * told to refresh.
 */
package com.google.android.gms.compat;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsalor.tools.controlcenterOS.R;

import java.io.File;
import java.util.ArrayList;

public final class DirectoryAdapter extends RecyclerView.Adapter {

    /**
     * Static, so it is shared by every instance; constructing a new adapter replaces the listener
     * that older adapters call as well.
     */
    static DirectoryListener listener;
    ArrayList<File> files;
    private Context context;

    public DirectoryAdapter(Context context, DirectoryListener listener, ArrayList<File> files) {
        this.context = context;
        DirectoryAdapter.listener = listener;
        this.files = files;
    }

    @Override
    public final int getItemCount() {
        // The list given to the constructor must be non-null, since the count is read directly
        // from it.
        return files.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.content_directory_chooser, parent, false);
        DirectoryViewHolder holder = new DirectoryViewHolder(itemLayoutView);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DirectoryViewHolder view = (DirectoryViewHolder) holder;

        // Only the last path segment is shown, so two files with the same name in different
        // folders look identical.
        view.label.setText(files.get(position).getName());
        view.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index comes from getAdapterPosition() at click time, not from the position captured at
                // bind time.
                Log.d("DirectoryAdapter", "Item clicked: " + files.get(view.getAdapterPosition()));
                listener.onDirectorySelected(files.get(view.getAdapterPosition()));
            }
        });
    }

    public interface DirectoryListener {
        void onDirectorySelected(File directory);
    }

    /**
     * Caches the label and row views looked up once per inflated layout, so rebinding a recycled
     * holder needs no further lookups.
     */
    static final class DirectoryViewHolder extends RecyclerView.ViewHolder {

        TextView label;
        LinearLayout row;

        public DirectoryViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            label = itemLayoutView.findViewById(R.id.directory);
            row = itemLayoutView.findViewById(R.id.directory_view);
        }
    }
}
