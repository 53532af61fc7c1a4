package com.elvator.phonepackage;

import android.app.Application;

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
    }
}
