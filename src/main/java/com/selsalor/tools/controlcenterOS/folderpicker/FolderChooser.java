package com.selsalor.tools.controlcenterOS.folderpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.compat.Action;
import com.google.android.gms.compat.DirectoryAdapter;
import com.selsalor.tools.controlcenterOS.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Save-folder preference of the recorder settings. A click opens a dialog that lists the
 * subfolders of the current folder; a row goes into that folder, "Up" to its parent, and OK stores
 * the folder shown.
 */
public class FolderChooser extends Preference implements DirectoryAdapter.DirectoryListener {
    private static Action fragment;
    private final ArrayList<File> directories = new ArrayList<>();
    private String path;
    private File currentDir;
    private TextView currentPathView;
    private DirectoryAdapter adapter;

    public FolderChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void attachFragment(Action settingsFragment) {
        fragment = settingsFragment;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    protected void onClick() {
        if (fragment != null) {
            fragment.execute();
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_folder_chooser, null);
        currentPathView = view.findViewById(R.id.folder_current_path);
        RecyclerView list = view.findViewById(R.id.folder_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new DirectoryAdapter(getContext(), this, directories);
        list.setAdapter(adapter);
        view.findViewById(R.id.folder_up).setOnClickListener(v -> {
            if (currentDir.getParentFile() != null) {
                onDirectorySelected(currentDir.getParentFile());
            }
        });
        onDirectorySelected(new File(path));
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    persistString(currentDir.getPath());
                    setSummary(currentDir.getPath());
                    setPath(currentDir.getPath());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onDirectorySelected(File directory) {
        currentDir = directory;
        directories.clear();
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && !child.isHidden()) {
                    directories.add(child);
                }
            }
        }
        Collections.sort(directories);
        currentPathView.setText(directory.getPath());
        adapter.notifyDataSetChanged();
    }
}
