package com.google.android.gms.compat;

/**
 * Outcome callbacks of RatingDialog besides its two buttons.
 */
public interface RatingDialogListener {

    /**
     * Confirm was pressed with a rating below the 3.8 that opens the store page.
     */
    void onLowRating();

    /**
     * The user moved the stars.
     */
    void onRatingChanged();
}
