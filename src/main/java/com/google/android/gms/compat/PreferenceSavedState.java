/*
 * Saved state for a preference that adds a text value and a Bundle of extras to the base state, so
 * both survive being written to and restored from a Parcel.
 */
package com.google.android.gms.compat;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;

public class PreferenceSavedState extends Preference.BaseSavedState {
    /**
     * Android requires this static field for the Parcel framework to rebuild instances; it
     * delegates to the Parcel constructor.
     */
    public static final android.os.Parcelable.Creator<PreferenceSavedState> CREATOR =
            new android.os.Parcelable.Creator() {
                public final Object createFromParcel(Parcel in) {
                    return new PreferenceSavedState(in);
                }

                public final Object[] newArray(int size) {
                    return new PreferenceSavedState[size];
                }
            };
    public final Bundle extras;
    public final String text;

    public PreferenceSavedState(Parcel source) {
        super(source);
        // Fields must be read in the same order writeToParcel writes them, base state first, then
        // text, then extras, or restored values get mixed up.
        text = source.readString();
        extras = source.readBundle();
    }

    public PreferenceSavedState(Parcelable superState, String text, Bundle extras) {
        super(superState);
        this.text = text;
        this.extras = extras;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class must write first, since the Parcel constructor reads its part before the
        // text and extras.
        super.writeToParcel(dest, flags);
        dest.writeString(text);
        dest.writeBundle(extras);
    }
}
