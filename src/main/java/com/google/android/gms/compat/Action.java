/*
 * Single no-argument callback that a caller implements to run one piece of work.
 */
package com.google.android.gms.compat;

public interface Action {
    void execute();
}
