/*
 * Holds one app entry and moves it through a Parcel. The Parcel constructor reads id, label,
 * appName, packageName and className in the same order writeToParcel writes them. Sorting compares
 * labels only.
 */
package com.google.android.gms.compat;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app entry (ControlItem type 3, folder content, music player row). Sorted by label, ignoring
 * case. icon is not stored; ControlSettings reloads it.
 */
public final class FolderAppItem implements Parcelable, Comparable<FolderAppItem> {

    public long id;
    public String label;
    public String appName;
    public String packageName;
    public String className;
    public transient Drawable icon;

    public FolderAppItem() {
    }

    /**
     * Sets only package, label and icon; id stays 0 and appName and className stay null.
     */
    public FolderAppItem(String packageName, String label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }

    protected FolderAppItem(Parcel in) {
        id = in.readLong();
        label = in.readString();
        appName = in.readString();
        packageName = in.readString();
        className = in.readString();
    }

    @Override
    public int compareTo(FolderAppItem other) {
        // Case-insensitive, so "apple" sorts before "Zoom". A null label on this item throws
        // NullPointerException.
        return label.compareToIgnoreCase(other.label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor. icon is not written, so it comes back null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(label);
        dest.writeString(appName);
        dest.writeString(packageName);
        dest.writeString(className);
    }

    public static final Parcelable.Creator<FolderAppItem> CREATOR = new Parcelable.Creator<FolderAppItem>() {
        @Override
        public FolderAppItem createFromParcel(Parcel in) {
            return new FolderAppItem(in);
        }

        @Override
        public FolderAppItem[] newArray(int size) {
            return new FolderAppItem[size];
        }
    };
}
