/*
 * Mutable record that carries a timestamp, a type code, four nested parcelable parts, a flag and a
 * label, and flattens them into an Android Parcel so they can travel in Intents or between
 * processes. writeToParcel and the Parcel constructor must keep the same field order, because a
 * Parcel is read back by position and not by name.
 */
package com.google.android.gms.compat;

import android.os.Parcel;
import android.os.Parcelable;

public final class ControlItem implements Parcelable {

    public long timestamp;
    public int type;
    public SourceItem source;
    public ActionItem target;
    public FolderAppItem extra;
    public AddItem meta;
    public boolean flagged = false;
    public String label;

    public ControlItem() {
    }

    /**
     * Leaves flagged at false and label at null; callers set those fields afterwards if they need
     * them.
     */
    public ControlItem(long timestamp, int type, SourceItem source, ActionItem target, FolderAppItem extra, AddItem meta) {
        this.timestamp = timestamp;
        this.type = type;
        this.source = source;
        this.target = target;
        this.extra = extra;
        this.meta = meta;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
     * shifts every later value.
     */
    protected ControlItem(Parcel in) {
        timestamp = in.readLong();
        type = in.readInt();
        source = in.readParcelable(SourceItem.class.getClassLoader());
        target = in.readParcelable(ActionItem.class.getClassLoader());
        extra = in.readParcelable(FolderAppItem.class.getClassLoader());
        meta = in.readParcelable(AddItem.class.getClassLoader());
        // The boolean travels as a single byte, 1 for true and 0 for false.
        flagged = in.readByte() != 0;
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeInt(type);
        dest.writeParcelable(source, flags);
        dest.writeParcelable(target, flags);
        dest.writeParcelable(extra, flags);
        dest.writeParcelable(meta, flags);
        dest.writeByte((byte) (flagged ? 1 : 0));
        dest.writeString(label);
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ControlItem> CREATOR = new Parcelable.Creator<ControlItem>() {
        @Override
        public ControlItem createFromParcel(Parcel in) {
            return new ControlItem(in);
        }

        @Override
        public ControlItem[] newArray(int size) {
            return new ControlItem[size];
        }
    };

}
