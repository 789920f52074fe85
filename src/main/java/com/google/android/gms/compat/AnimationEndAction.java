package com.google.android.gms.compat;

/**
 * Work run once when an AnimatorStarter animation ends.
 */
public abstract class AnimationEndAction {
    public abstract void run();
}
