package com.google.android.gms.compat;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tool or folder (ControlItem type 4) and a row of the add list. action: 1 contacts, 2 shortcut,
 * 3 apps, 4 tool, 5 folder. toolType is the sort key. For a folder, tag holds the key of its app
 * list.
 */
public final class AddItem implements Parcelable, Comparable<AddItem> {

    public int action;
    public int toolType;
    public int iconRes;
    public String name;
    public String tag;

    public AddItem(int action, int toolType, int iconRes, String name, String tag) {
        this.action = action;
        this.toolType = toolType;
        this.iconRes = iconRes;
        this.name = name;
        this.tag = tag;
    }

    protected AddItem(Parcel in) {
        action = in.readInt();
        toolType = in.readInt();
        iconRes = in.readInt();
        name = in.readString();
        tag = in.readString();
    }

    @Override
    public int compareTo(AddItem other) {
        return Integer.compare(toolType, other.toolType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(action);
        dest.writeInt(toolType);
        dest.writeInt(iconRes);
        dest.writeString(name);
        dest.writeString(tag);
    }

    public static final Parcelable.Creator<AddItem> CREATOR = new Parcelable.Creator<AddItem>() {
        @Override
        public AddItem createFromParcel(Parcel in) {
            return new AddItem(in);
        }

        @Override
        public AddItem[] newArray(int size) {
            return new AddItem[size];
        }
    };
}
