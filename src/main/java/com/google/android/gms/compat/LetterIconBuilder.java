/*
 * Draws a filled oval in the given colour, with white centred text sized from the bounds at each
 * draw. Builder only records bold and upper-case choices before buildRound creates the drawable.
 */
package com.google.android.gms.compat;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

/**
 * Round letter tile: a disc of one colour with the text drawn white in its centre.
 */
public final class LetterIconBuilder extends ShapeDrawable {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    private LetterIconBuilder(String text, int color, boolean bold) {
        super(new OvalShape());
        getPaint().setColor(color);
        this.text = text;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(bold);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        // Text height is half the shorter side of the bounds. Example: 96x96 bounds give a 48 px
        // text size.
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        // ascent is negative and descent positive, so subtracting their average from the centre
        // puts the glyphs' visual middle on the centre line.
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    public static final class Builder {
        private boolean bold;
        private boolean upperCase;

        /**
         * Returns the same builder unchanged; endConfig does the same.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder toUpperCase() {
            upperCase = true;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public LetterIconBuilder buildRound(String text, int color) {
            // Upper-casing uses the default locale. The recorded flags apply to every icon this
            // builder makes afterwards.
            return new LetterIconBuilder(upperCase ? text.toUpperCase() : text, color, bold);
        }
    }
}
