package com.google.android.gms.compat;

/**
 * Passed to the snap-back animation in viewType 0. Raises the dim back to maxDimAmount.
 */
final class DimSyncAction3 extends AnimationEndAction {
    final ControlCenterView owner;

    DimSyncAction3(ControlCenterView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void a() {
        // Starts from the dim left by the drag so that the change stays continuous.
        owner.animateDimTo(owner.windowParams.dimAmount);
    }
}
