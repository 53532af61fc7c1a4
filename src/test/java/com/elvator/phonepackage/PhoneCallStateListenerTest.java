package com.elvator.phonepackage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.providers.ContactsProviderHost;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallStateListenerTest {
	private ServiceController<PhoneCallService> controller;

	@After
	public void stopService() {
		controller.get().clearState();
		controller.destroy();
	}

	@Test
	public void ringingCallFromAStoredContactIsAnnouncedWithTheName() {
		Context context = RuntimeEnvironment.getApplication();
		ScreenReaderHost.install();
		ContactsProviderHost.install();
		ContactsProviderHost.addContact("Alice", "13800138000");
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		// announce each incoming call once
		Settings.System.putInt(context.getContentResolver(), "IncomingPromptAuto", 2);

		// the call service registers its call-state listener once the phone mode is settled
		controller = Robolectric.buildService(PhoneCallService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		SpeakRecord.clear();

		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		boolean named = false;
		for (String text : SpeakRecord.spoken) {
			named |= text.contains("Alice");
		}
		assertTrue(SpeakRecord.spoken.toString(), named);
	}
}
