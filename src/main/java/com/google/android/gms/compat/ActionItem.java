/*
 * Holds the stored fields of one shortcut tile and moves them through a Parcel. The Parcel
 * constructor reads the six fields in exactly the order writeToParcel writes them (long, then five
 * strings), so adding, removing or reordering a field means changing both methods together.
 */
package com.google.android.gms.compat;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shortcut tile (ControlItem type 2). intent and icon are not stored; ControlSettings rebuilds
 * them from uri and packageName.
 */
public final class ActionItem implements Parcelable {

    public long id;
    public String name;
    public String packageName;
    public String iconPath;
    public String iconSignature;
    public String uri;
    /**
     * Neither this nor icon is written to the Parcel, so a copy read back through CREATOR has both
     * set to null until they are filled in again.
     */
    public transient Intent intent;
    public transient Drawable icon;

    public ActionItem() {
    }

    /**
     * Read order must match writeToParcel field for field; a mismatch shifts every later value
     * into the wrong field.
     */
    protected ActionItem(Parcel in) {
        id = in.readLong();
        name = in.readString();
        packageName = in.readString();
        iconPath = in.readString();
        iconSignature = in.readString();
        uri = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(packageName);
        dest.writeString(iconPath);
        dest.writeString(iconSignature);
        dest.writeString(uri);
    }

    public static final Parcelable.Creator<ActionItem> CREATOR = new Parcelable.Creator<ActionItem>() {
        @Override
        public ActionItem createFromParcel(Parcel in) {
            return new ActionItem(in);
        }

        @Override
        public ActionItem[] newArray(int size) {
            return new ActionItem[size];
        }
    };
}
