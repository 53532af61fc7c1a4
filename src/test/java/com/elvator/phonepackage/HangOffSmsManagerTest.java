package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phonepackage.kc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HangOffSmsManagerTest {

	@Test
	public void pickedReplyIsTextedToTheLastCaller() {
		Application app = RuntimeEnvironment.getApplication();
		ScreenReaderHost.install();
		SubIdStateListener.lastIncomingNumber = "13800138000";
		SubIdStateListener.lastIncomingSlot = 1;

		HangOffSmsManager activity = Robolectric.buildActivity(HangOffSmsManager.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		activity.getCurrentPage().onItemClick(null, null, 1, 1);

		Intent sms = shadowOf(app).getNextStartedService();
		while (sms != null && (sms.getComponent() == null
				|| !SMSSender.class.getName().equals(sms.getComponent().getClassName()))) {
			sms = shadowOf(app).getNextStartedService();
		}
		assertEquals(app.getString(R.string.we_are_busy_now_pl), sms.getStringExtra("smsContent"));
		assertEquals("13800138000", sms.getStringExtra("phoneNumber"));
		assertEquals(2, sms.getIntExtra("sendType", 0));
	}
}
