package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.elvator.phoneapp.ISpeakService;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DirectDialActivityTest {

	private static void press(DirectDialActivity activity, int keyCode) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
		activity.dispatchKeyEvent(new KeyEvent(now, now + 50, KeyEvent.ACTION_UP, keyCode, 0));
	}

	@Test
	public void typedNumberIsCalled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SpeakService screenReader = ScreenReaderHost.install();
		// calls go out without a confirmation
		ISpeakService.Stub.asInterface(screenReader.onBind(null)).PInt("confirm_before_dail", 1);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);

		DirectDialActivity activity = Robolectric.buildActivity(DirectDialActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		for (int key : new int[] { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0,
				KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_6 }) {
			press(activity, key);
		}
		press(activity, KeyEvent.KEYCODE_CALL);

		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(LaunchHelper.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(LaunchHelper.class, launch).setup();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
	}
}
