package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog;

import com.android.providers.ContactsProviderHost;
import com.android.providers.contacts.CallLogProvider;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phonepackage.phone.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryActivityTest {

	@Test
	public void historyOpensThePhoneScreenOnTheCallLogTab() {
		ContactsProviderHost.install();
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		ScreenReaderHost.install();

		CallHistoryActivity activity = Robolectric.buildActivity(CallHistoryActivity.class).create().get();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("tabIndex", -1));
		assertTrue(activity.isFinishing());
	}
}
