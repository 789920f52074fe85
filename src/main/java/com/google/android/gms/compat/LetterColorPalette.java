/*
 * Maps any key to one of twelve fixed colours by its hash code, so equal keys always get the same
 * colour.
 */
package com.google.android.gms.compat;

import java.util.Arrays;
import java.util.List;

/**
 * Tile colours for letter icons: the same key always gets the same colour.
 */
public final class LetterColorPalette {

    public static final LetterColorPalette DEFAULT = new LetterColorPalette(Arrays.asList(
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
            0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65));

    private final List<Integer> colors;

    private LetterColorPalette(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        // The remainder keeps the sign of hashCode, so it lies between -11 and 11, and abs brings
        // it into range. Example: hashCode -13 gives -13 % 12 = -1, which becomes 1. A null key
        // throws.
        return colors.get(Math.abs(key.hashCode() % colors.size()));
    }
}
