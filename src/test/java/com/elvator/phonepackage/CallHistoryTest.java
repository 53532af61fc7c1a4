package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;

import app.dialog.ConfirmDialog;

import com.android.providers.ContactsProviderHost;
import com.android.providers.contacts.CallLogProvider;
import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.phonepackage.kc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

	@Before
	public void setUp() {
		ContactsProviderHost.install();
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		ScreenReaderHost.install();
		long now = System.currentTimeMillis();
		addCall("13800138000", CallLog.Calls.INCOMING_TYPE, now - 50000, 0);
		addCall("13800138000", CallLog.Calls.INCOMING_TYPE, now - 40000, 0);
		addCall("10010", CallLog.Calls.MISSED_TYPE, now - 30000, 1);
		addCall("95555", CallLog.Calls.BLOCKED_TYPE, now - 20000, 0);
		addCall("10086", CallLog.Calls.OUTGOING_TYPE, now - 10000, 0);
	}

	private static void addCall(String number, int type, long date, int isNew) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, 30);
		values.put(CallLog.Calls.NEW, isNew);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	private static CallHistory open(int invokeType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallHistory.class).putExtra("InvokeType", invokeType);
		// The search view (6) shows the call-log rows whose ids the search task found.
		intent.putExtra("search_ids", "_id in (1,5)").putExtra("keyword", "1");
		CallHistory history = Robolectric.buildActivity(CallHistory.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return history;
	}

	private static boolean spokenStartsWith(String prefix) {
		for (String text : SpeakRecord.spoken) {
			if (text.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** Opens the first row's menu and confirms the delete action with this id. */
	private static void deleteFromMenu(CallHistory history, int actionId) {
		history.gestureListView.getOnItemClickListener().onItemClick(history.gestureListView, null, 0, 0);
		int delete = -1;
		for (int i = 0; i < history.items.size(); i++) {
			CommonListItem item = history.items.get(i);
			if (item instanceof ActionListItem && ((ActionListItem) item).itemId == actionId) {
				delete = i;
			}
		}
		assertTrue(delete >= 0);
		history.gestureListView.getOnItemClickListener().onItemClick(history.gestureListView, null, delete, delete);
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();
	}

	@Test
	public void eachTypeListsItsRecordsAndSpeaksTheirCount() {
		Object[][] cases = {
				{ 1, R.string.all_call_log_interf, 3 },
				{ 2, R.string.missed_calls_interf, 1 },
				{ 3, R.string.missed_calls_interf, 1 },
				{ 4, R.string.received_phone_inte, 1 },
				{ 5, R.string.dialed_phone_interf, 1 },
				{ 6, R.string.search_results_inte_1, 2 },
				{ 7, R.string.interception_call_log_interf, 1 },
		};
		for (Object[] c : cases) {
			SpeakRecord.clear();
			CallHistory history = open((Integer) c[0]);
			int count = (Integer) c[2];
			assertEquals("InvokeType " + c[0], count, history.items.size());
			assertTrue("InvokeType " + c[0] + ": " + SpeakRecord.spoken,
					spokenStartsWith(history.getString((Integer) c[1], count)));
		}
	}

	@Test
	public void deletingARecordFromItsMenuRemovesItFromTheCallLog() {
		CallHistory history = open(1);
		// The newest group (10086, dialed once) comes first.
		deleteFromMenu(history, R.string.deletecalllog);

		try (Cursor cursor = history.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, "number = '10086'", null, null)) {
			assertEquals(0, cursor.getCount());
		}
		// Other calls remain, so the list is shown again instead of the window closing.
		assertFalse(history.isFinishing());
		assertEquals(2, history.items.size());
	}

	@Test
	public void deletingAllCallsKeepsTheInterceptedOnes() {
		CallHistory history = open(1);
		deleteFromMenu(history, R.string.deleteall);

		try (Cursor cursor = history.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER },
				null, null, null)) {
			assertEquals(1, cursor.getCount());
			assertTrue(cursor.moveToFirst());
			assertEquals("95555", cursor.getString(0));
		}
	}
}
