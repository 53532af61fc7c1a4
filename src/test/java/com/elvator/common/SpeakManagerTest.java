package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.elvator.phoneapp.ISpeakService;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpeakManagerTest {

    @Test
    public void speechReachesTheScreenReaderThroughTheServiceAndTheBroadcast() {
        ScreenReaderHost.install();
        final Context context = RuntimeEnvironment.getApplication();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                SpeakManager.getInstance().onServiceConnected(ISpeakService.Stub.asInterface(service), context, this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                SpeakManager.getInstance().onServiceConnected(null, context, this);
            }
        };
        final boolean[] finished = {false};

        assertTrue(SpeakManager.bindSpeakService(context, connection));
        // asked before the connection arrives: kept until it does
        SpeakManager.getInstance().speakThen("Contacts", () -> finished[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        SpeakManager.getInstance().speakNow(context, "Call log");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SpeakManager.getInstance().isConnected());
        assertTrue(finished[0]);
        assertEquals(Arrays.asList("Contacts", "Call log"), SpeakRecord.spoken);
    }
}
