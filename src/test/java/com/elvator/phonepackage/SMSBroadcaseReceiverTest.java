package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.android.providers.TelephonyProviderHost;
import com.elvator.phoneapp.ScreenReaderHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SMSBroadcaseReceiverTest {

	/** SMS-DELIVER from 13800138000, GSM 7-bit text "hello". */
	private static final String PDU = "00040B813108108300F0000052011221000000" + "05E8329BFD06";

	private Application app;

	@Before
	public void setUp() {
		TelephonyProviderHost.install();
		ScreenReaderHost.install();
		app = RuntimeEnvironment.getApplication();
	}

	private void deliver() {
		byte[] pdu = new byte[PDU.length() / 2];
		for (int i = 0; i < pdu.length; i++) {
			pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
		}
		Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
		intent.putExtra("pdus", new Object[] { pdu });
		intent.putExtra("format", "3gpp");
		new SMSBroadcaseReceiver().onReceive(app, intent);
	}

	/** "type,read,body" of every stored sms from the sender. */
	private String stored() {
		try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "type", "read", "body" },
				"address = ?", new String[] { "13800138000" }, null)) {
			StringBuilder sb = new StringBuilder();
			while (c.moveToNext()) {
				sb.append(c.getInt(0)).append(',').append(c.getInt(1)).append(',').append(c.getString(2));
			}
			return sb.toString();
		}
	}

	@Test
	public void anIncomingSmsIsStoredInTheInboxAndNotified() {
		deliver();

		assertEquals("1,0,hello", stored());
		Intent notify = shadowOf(app).getNextStartedService();
		assertEquals(PhoneCallService.class.getName(), notify.getComponent().getClassName());
		assertTrue((notify.getIntExtra("Command", 0) & 0x400) != 0);
		assertTrue(notify.getStringExtra("messageUri").startsWith("content://sms/"));
	}

	@Test
	public void aBlacklistedSendersSmsGoesToTheInterceptedBox() {
		BlacklistManager.getInstance(app).addToBlacklist("13800138000", 1);
		deliver();

		assertEquals("6,1,hello", stored());
	}
}
