package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.providers.ContactsProviderHost;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phonepackage.kc.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class HangOffSmsManagerTest {
	private ServiceController<PhoneCallService> controller;

	@After
	public void stopService() {
		controller.get().clearState();
		controller.destroy();
	}

	@Test
	public void pickedReplyIsTextedToTheRingingCallerOnASingleSim() {
		Application app = RuntimeEnvironment.getApplication();
		ScreenReaderHost.install();
		ContactsProviderHost.install();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		controller = Robolectric.buildService(PhoneCallService.class).create();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13700137000");
		shadowOf(Looper.getMainLooper()).idle();

		// the screen reader opens the reply list while the call rings
		HangOffSmsManager activity = Robolectric.buildActivity(HangOffSmsManager.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.getCurrentPage().onItemClick(null, null, 1, 1);

		Intent sms = shadowOf(app).getNextStartedService();
		while (sms != null && (sms.getComponent() == null
				|| !SMSSender.class.getName().equals(sms.getComponent().getClassName()))) {
			sms = shadowOf(app).getNextStartedService();
		}
		assertEquals(app.getString(R.string.we_are_busy_now_pl), sms.getStringExtra("smsContent"));
		assertEquals("13700137000", sms.getStringExtra("phoneNumber"));
		assertEquals(1, sms.getIntExtra("sendType", 0));
	}
}
