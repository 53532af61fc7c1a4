package com.elvator.phonepackage;

import android.app.Application;

import com.elvator.common.DeviceUtil;

/**
 * The application object, reachable from code that has no context at hand.
 */
public class PPApplication extends Application {
    private static PPApplication instance;

    public static PPApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // every entry passes here, also a screen that the screen reader opens first
        DeviceUtil.setup(this);
    }
}
