package com.google.android.gms.compat;

/**
 * Passed to the snap-back animation in viewType 2. Raises the dim back to maxDimAmount.
 */
final class DimSyncAction5 extends AnimationEndAction {
    final ControlCenterView owner;

    DimSyncAction5(ControlCenterView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void a() {
        // Starts from the dim left by the drag so that the change stays continuous.
        owner.animateDimTo(owner.windowParams.dimAmount);
    }
}
