/*
 * Loads the slot items on the thread pool through the owner's LayoutLoadTask and, back on the main
 * thread, stores them in the owner's layoutList and inflates the slots with setLayoutId.
 */
package com.google.android.gms.compat;

import java.util.ArrayList;

final class InitialLayoutLoadTask extends ControlCenterView.LayoutLoadTask {
    final ControlCenterView owner;

    InitialLayoutLoadTask(ControlCenterView owner) {
        // owner.super() binds the inner superclass to owner, whose context and prefs
        // doInBackground reads.
        owner.super();
        this.owner = owner;
    }

    @Override
    protected final void onLayoutsLoaded(ArrayList<ControlItem> layouts) {
        super.onLayoutsLoaded(layouts);
        owner.layoutList = layouts;
        owner.setLayoutId(layouts);
    }

    @Override
    protected final void onPostExecute(Object result) {
        onLayoutsLoaded((ArrayList<ControlItem>) result);
    }
}
