/*
 * Holds one contact tile's stored fields and moves them through a Parcel. The Parcel constructor
 * reads a long, an int, then three strings, in the same order writeToParcel writes them.
 */
package com.google.android.gms.compat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact tile (ControlItem type 1). icon holds the contact's photo uri, or null.
 */
public final class SourceItem implements Parcelable {

    public long id;
    /**
     * An int, separate from the long id; a change of type must also change readInt and writeInt
     * below.
     */
    public int contactId;
    public String name;
    public String number;
    public String icon;

    public SourceItem() {
    }

    /**
     * Read order must match writeToParcel exactly, or later fields get the wrong values.
     */
    protected SourceItem(Parcel in) {
        id = in.readLong();
        contactId = in.readInt();
        name = in.readString();
        number = in.readString();
        icon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(contactId);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeString(icon);
    }

    public static final Parcelable.Creator<SourceItem> CREATOR = new Parcelable.Creator<SourceItem>() {
        @Override
        public SourceItem createFromParcel(Parcel in) {
            return new SourceItem(in);
        }

        @Override
        public SourceItem[] newArray(int size) {
            return new SourceItem[size];
        }
    };
}
