package com.selsalor.tools.controlcenterOS.service;

import com.google.android.gms.compat.fho;

final class ControlCenterService$2 implements fho.b {
    final ControlCenterService service;

    ControlCenterService$2(ControlCenterService controlCenterService) {
        this.service = controlCenterService;
    }

    @Override
    public final void a() {
        this.service.controlPanel.h();
    }

    @Override
    public final void b() {
        this.service.controlPanel.h();
    }
}
