/*
 * An image tile that reports which folder it stands for when tapped. The folder data and the
 * listener arrive through setters after construction.
 */
package com.selsalor.tools.controlcenterOS.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.compat.AddItem;
import com.google.android.gms.compat.PairResultListener;
import com.selsalor.tools.controlcenterOS.customview.ImageViewClickAnimation;

/**
 * Tile for a folder. A tap forwards folderInfo.name and folderInfo.tag, and does nothing until both
 * setTools and setOnFolderClickListener have been called with non-null values.
 */
public class FolderActionView extends ImageViewClickAnimation implements View.OnClickListener {
    private String logTag = "FolderActionView";
    private AddItem folderInfo;
    private int position;
    private PairResultListener folderClickListener;

    public FolderActionView(Context context) {
        super(context);
        // Each constructor registers the tile as its own click handler. A later outside call to
        // setOnClickListener replaces it, and the folder callback stops.
        this.setOnClickListener(FolderActionView.this);
    }

    public FolderActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(FolderActionView.this);
    }

    public FolderActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnClickListener(FolderActionView.this);
    }

    @Override
    public void onClick(View v) {
        // The view check also makes a direct onClick(null) call do nothing.
        if (v != null && folderInfo != null && folderClickListener != null) {
            folderClickListener.onPairResult(this.folderInfo.name, this.folderInfo.tag);
        }
    }

    @Override
    public void setOnFolderClickListener(PairResultListener listener) {
        folderClickListener = listener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // Only passes the listener to the parent view and does not affect the click path.
        super.setOnLongClickListener(listener);
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void setTools(AddItem folderInfo) {
        this.folderInfo = folderInfo;
    }
}
