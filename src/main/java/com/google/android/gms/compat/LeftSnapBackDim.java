/*
 * Runs after a left-edge snap-back and animates the owner's window dim from its current amount up
 * to maxDimAmount.
 */
package com.google.android.gms.compat;

final class LeftSnapBackDim extends AnimationEndAction {
    final ControlCenterView owner;

    LeftSnapBackDim(ControlCenterView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.animateDimFrom(owner.windowParams.dimAmount);
    }
}
