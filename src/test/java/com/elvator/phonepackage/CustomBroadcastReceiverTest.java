package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.android.providers.ContactsProviderHost;
import com.android.providers.contacts.CallLogProvider;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.phonepackage.kc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomBroadcastReceiverTest {

	private static Intent phoneState(String state) {
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
	}

	@Test
	public void offHookOpensTheInCallKeypadAndIdleSpeaksCallEndedAndTheDuration() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ScreenReaderHost.install();
		ContactsProviderHost.install();
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
		CustomBroadcastReceiver receiver = new CustomBroadcastReceiver();
		// no blocked call is pending (a blocked call keeps its end silent)
		CustomBroadcastReceiver.callEndSuppressed = false;

		receiver.onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		List<Integer> commands = new ArrayList<>();
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.hasExtra("Command")) {
				commands.add(started.getIntExtra("Command", 0));
				if (started.getIntExtra("Command", 0) == 0x10) {
					assertEquals(2, started.getIntExtra("Mode", -1));
				}
			}
		}
		assertTrue(commands.toString(), commands.contains(0x10));

		// the call ends: 65 s are in the call log
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "13800138000");
		call.put(CallLog.Calls.DATE, System.currentTimeMillis());
		call.put(CallLog.Calls.DURATION, 65);
		call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		SpeakRecord.clear();
		receiver.onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_IDLE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		String duration = app.getString(R.string.call_duration_n2) + 1 + app.getString(R.string.min) + 5
				+ app.getString(R.string.seconds);
		for (int i = 0; i < 50 && !SpeakRecord.spoken.contains(duration); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(SpeakRecord.spoken.toString(), SpeakRecord.spoken.contains(app.getString(R.string.call_ended)));
		assertTrue(SpeakRecord.spoken.toString(), SpeakRecord.spoken.contains(duration));
	}
}
