package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.KeyEvent;

import com.android.providers.ContactsProviderHost;
import com.android.providers.TelephonyProviderHost;
import com.android.providers.contacts.CallLogProvider;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DMTXMainActivityTest {

	@Before
	public void host() {
		ScreenReaderHost.install();
		ContactsProviderHost.install();
		TelephonyProviderHost.install();
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
	}

	@Test
	public void menuIsSpokenMovedAndEachItemOpensItsScreen() {
		DMTXMainActivity menu = Robolectric.buildActivity(DMTXMainActivity.class).setup().get();
		idle();
		assertEquals("Point out the commu", menu.getTitle().toString());
		assertEquals("PhonePhone", last());
		assertTrue(shadowOf(menu.getApplication()).getNextStartedService() != null);

		key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("Contact", last());
		key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		key(menu, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("Contact", last());

		String[] screens = {"com.elvator.phonepackage.phone.MainActivity", ContactActivity.class.getName(),
				SmsActivity.class.getName(), CallHistoryActivity.class.getName()};
		key(menu, KeyEvent.KEYCODE_DPAD_UP);
		for (String screen : screens) {
			key(menu, KeyEvent.KEYCODE_DPAD_CENTER);
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screen, started.getComponent().getClassName());
			key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		}
	}

	private static void key(DMTXMainActivity activity, int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String last() {
		return SpeakRecord.spoken.get(SpeakRecord.spoken.size() - 1);
	}
}
