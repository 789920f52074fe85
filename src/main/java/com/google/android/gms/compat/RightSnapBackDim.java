/*
 * Runs after a right-edge snap-back and animates the owner's window dim from its current amount up
 * to maxDimAmount.
 */
package com.google.android.gms.compat;

final class RightSnapBackDim extends AnimationEndAction {
    final ControlCenterView owner;

    RightSnapBackDim(ControlCenterView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.animateDimFrom(owner.windowParams.dimAmount);
    }
}
