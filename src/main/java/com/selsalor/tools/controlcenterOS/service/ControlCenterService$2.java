package com.selsalor.tools.controlcenterOS.service;

import com.google.android.gms.compat.HomeWatcher;

final class ControlCenterService$2 implements HomeWatcher.b {
    final ControlCenterService service;

    ControlCenterService$2(ControlCenterService controlCenterService) {
        this.service = controlCenterService;
    }

    @Override
    public final void a() {
        this.service.controlPanel.hideControlCenter();
    }

    @Override
    public final void b() {
        this.service.controlPanel.hideControlCenter();
    }
}
