/*
 * Holds a label with an integer count, plus a nested holder of two mode constants, 1 and 2.
 */
package com.google.android.gms.compat;

public final class NamedValue {
    public int count;
    public String label;

    public NamedValue(String name, int val) {
        label = name;
        count = val;
    }

    public static final class Flags {
        public static final int MODE_FIRST = 1, MODE_SECOND = 2;
        private static final int[] MODE_VALUES = new int[]{1, 2};

        protected Flags() {
        }
    }
}
