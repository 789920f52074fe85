/*
 * Callback that hands back an int array result with its request code.
 */
package com.google.android.gms.compat;

public interface ArrayResultListener {
    void onArrayResult(int requestCode, int[] result);
}
