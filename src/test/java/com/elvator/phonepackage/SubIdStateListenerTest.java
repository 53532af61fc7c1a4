package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.android.providers.ContactsProviderHost;
import com.android.providers.contacts.CallLogProvider;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SubIdStateListenerTest {

	@Test
	public void ringingCallFromABlacklistedNumberIsEndedAndLoggedAsBlocked() {
		Context context = RuntimeEnvironment.getApplication();
		ScreenReaderHost.install();
		ContactsProviderHost.install();
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		BlacklistManager.getInstance(context).addToBlacklist("13912345678", 0);
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "13912345678");
		call.put(CallLog.Calls.DATE, System.currentTimeMillis());
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

		new SubIdStateListener(context, 0).onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "13912345678");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

		// silenced: the end-call request goes out and no caller prompt is spoken
		boolean endCallSent = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			endCallSent |= "com.android.broadcast.SYSTEM_OPERATION".equals(sent.getAction())
					&& "endCall".equals(sent.getStringExtra("so"));
		}
		assertTrue(endCallSent);
		assertTrue(SpeakRecord.spoken.toString(), SpeakRecord.spoken.isEmpty());
		// logged: the call-log row of the call is marked as blocked (type 6)
		try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.TYPE }, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals(6, cursor.getInt(0));
		}
	}
}
