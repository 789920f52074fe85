/*
 * Closes the control panel when HomeWatcher reports a home or recents press. It reads
 * service.controlPanel on each call, so after the service rebuilds the panel, the new one is the
 * one closed.
 */
package com.selsalor.tools.controlcenterOS.service;

import com.google.android.gms.compat.HomeWatcher;

final class HidePanelOnHomeListener implements HomeWatcher.OnHomePressedListener {
    final ControlCenterService service;

    HidePanelOnHomeListener(ControlCenterService controlCenterService) {
        this.service = controlCenterService;
    }

    @Override
    public final void onHomePressed() {
        this.service.controlPanel.hideControlCenter();
    }

    @Override
    public final void onRecentsPressed() {
        this.service.controlPanel.hideControlCenter();
    }
}
