package com.elvator.phonepackage.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.KeyEvent;

import app.dialog.ConfirmDialog;

import com.android.providers.ContactsProviderHost;
import com.android.providers.contacts.CallLogProvider;
import com.elvator.common.ActionListItem;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.phonepackage.kc.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallGroupListTest {

	private static void addCall(int type, long date) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, "10086");
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, 30);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	private static void press(MainActivity phone, int key, long heldMillis) {
		long down = SystemClock.uptimeMillis();
		phone.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, key, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMillis));
		phone.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, key, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static String lastSpoken() {
		return SpeakRecord.spoken.get(SpeakRecord.spoken.size() - 1);
	}

	@Test
	public void callsOfANumberSpeakEachCallAndDeleteTheChosenOne() {
		ContactsProviderHost.install();
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		ScreenReaderHost.install();
		long now = System.currentTimeMillis();
		addCall(CallLog.Calls.INCOMING_TYPE, now - 7200000);
		addCall(CallLog.Calls.OUTGOING_TYPE, now - 3600000);
		MainActivity phone = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabIndex", 1)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// the newest entry's menu, then its "calls of this number"
		press(phone, KeyEvent.KEYCODE_DPAD_CENTER, 1500);
		for (int i = 0; i < phone.items.size(); i++) {
			if (((ActionListItem) phone.items.get(i)).itemId == R.string.calllogingroup) {
				phone.gestureListView.getOnItemClickListener().onItemClick(phone.gestureListView, null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		press(phone, KeyEvent.KEYCODE_DPAD_DOWN, 80);
		assertTrue(lastSpoken(), lastSpoken().startsWith(phone.getString(R.string.received) + ":"));
		press(phone, KeyEvent.KEYCODE_DPAD_UP, 80);
		assertTrue(lastSpoken(), lastSpoken().startsWith(phone.getString(R.string.dialed) + ":"));

		press(phone, KeyEvent.KEYCODE_DPAD_CENTER, 80);
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();

		try (Cursor cursor = phone.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.TYPE },
				null, null, null)) {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			assertEquals(CallLog.Calls.INCOMING_TYPE, cursor.getInt(0));
		}
	}
}
