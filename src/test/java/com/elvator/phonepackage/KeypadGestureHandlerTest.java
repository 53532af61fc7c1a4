package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.elvator.phoneapp.ISpeakService;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class KeypadGestureHandlerTest {
	private ServiceController<PhoneCallService> controller;

	@After
	public void endCall() {
		controller.get().clearState();
		controller.destroy();
	}

	private static void touch(FrameLayout mask, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		mask.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void aStrokeDrawnDownOnTheInCallMaskSendsTheDigitEightAsDtmf() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SpeakService screenReader = ScreenReaderHost.install();
		// direction keypad: a short stroke down from the touch point is '8'
		ISpeakService.Stub.asInterface(screenReader.onBind(null)).PInt("ExtensionInputMode", 3);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				"com.elvator.inputmethod/.InputService");
		controller = Robolectric.buildService(PhoneCallService.class).create();
		PhoneCallService service = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		KeypadGestureBase.setX(true);

		service.onStartCommand(new Intent().putExtra("Command", 0x10).putExtra("Mode", 2), 0, 1);
		assertEquals(2, service.getMode());
		FrameLayout mask = PhoneCallService.maskViews.peekLast();
		while (shadowOf(app).getNextStartedService() != null) {
		}
		touch(mask, MotionEvent.ACTION_DOWN, 160, 150);
		touch(mask, MotionEvent.ACTION_MOVE, 160, 300);
		touch(mask, MotionEvent.ACTION_UP, 160, 300);

		boolean dtmfSent = false;
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			dtmfSent |= "sendkey".equals(started.getStringExtra("InputServiceCmd"))
					&& started.getCharExtra("sendkey", ' ') == '8';
		}
		assertTrue(dtmfSent);
	}
}
