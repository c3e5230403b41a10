package com.solnotor.gp.utils;

import android.app.Activity;

/**
 * Stand-in: the ad/attribution service that a registration is reported to is not rebuilt here,
 * so the event is only logged.
 */
public class LanucherMonitor {
    private static final LanucherMonitor instance = new LanucherMonitor();

    public static LanucherMonitor getInstance() {
        return instance;
    }

    public void registrationTrack(Activity activity, String uid, String method) {
        LogUtil.d("registrationTrack uid:" + uid + " method:" + method);
    }
}
