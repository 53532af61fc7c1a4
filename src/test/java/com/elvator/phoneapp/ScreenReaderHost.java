package com.elvator.phoneapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.elvator.phoneapp.kc.SpeakReceiver;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.phoneapp.kc.SpeakService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a run: puts the screen-reader stand-in (stubs/com/elvator/phoneapp/kc) where
 * the app looks for the screen reader. Call install() before the app starts; read what was spoken
 * from SpeakRecord.
 */
public final class ScreenReaderHost {

    public static final String PACKAGE = "com.elvator.phoneapp.kc";
    public static final String ACTION = "com.elvator.phoneapp.SpeakServiceForApp";

    private ScreenReaderHost() {
    }

    /**
     * Installs the package, answers bindService for the speak action with the stand-in service,
     * registers the stand-in receiver for the speakNow broadcasts and clears SpeakRecord.
     */
    public static SpeakService install() {
        Application application = RuntimeEnvironment.getApplication();

        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = PACKAGE;
        shadowOf(application.getPackageManager()).installPackage(packageInfo);

        SpeakService service = Robolectric.setupService(SpeakService.class);
        Intent intent = new Intent(ACTION);
        intent.setPackage(PACKAGE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PACKAGE, SpeakService.class.getName()), service.onBind(intent));

        application.registerReceiver(new SpeakReceiver(), new IntentFilter(ACTION), Context.RECEIVER_EXPORTED);

        SpeakRecord.clear();
        return service;
    }
}
