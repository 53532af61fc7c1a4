package com.elvator.phonepackage.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import app.dialog.ConfirmDialog;
import app.dialog.FlingDialog;

import com.android.providers.ContactsProviderHost;
import com.android.providers.contacts.CallLogProvider;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.phonepackage.ComposeScreen;
import com.elvator.phonepackage.LaunchHelper;
import com.elvator.phonepackage.kc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private long keyTime = 10000;

	@Before
	public void setUp() {
		ContactsProviderHost.install();
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		ScreenReaderHost.install();
	}

	private static void addCall(String number, int type, long date) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, 30);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	private static MainActivity open(int tabIndex) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabIndex", tabIndex);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void press(MainActivity activity, int keyCode) {
		keyTime += 100;
		activity.dispatchKeyEvent(new KeyEvent(keyTime, keyTime, KeyEvent.ACTION_DOWN, keyCode, 0));
		activity.dispatchKeyEvent(new KeyEvent(keyTime, keyTime + 50, KeyEvent.ACTION_UP, keyCode, 0));
	}

	/** Holds Enter past the long-press time. */
	private void holdEnter(MainActivity activity) {
		keyTime += 100;
		activity.dispatchKeyEvent(new KeyEvent(keyTime, keyTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		activity.dispatchKeyEvent(new KeyEvent(keyTime, keyTime + 1100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0));
	}

	private static String speakStringOf(MainActivity activity, int position) {
		return activity.getItems().get(position).getCommonSpeakString(activity);
	}

	@Test
	public void dialTabSpeaksDigitsSuggestsTheContactAndCallsIt() {
		ContactsProviderHost.addContact("Alice", "13800138000");
		MainActivity activity = open(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.dial_bar).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard_view).getVisibility());

		press(activity, KeyEvent.KEYCODE_1);
		press(activity, KeyEvent.KEYCODE_3);
		press(activity, KeyEvent.KEYCODE_8);

		assertTrue(SpeakRecord.spoken.containsAll(Arrays.asList("1", "3", "8")));
		assertEquals("138", ((EditText) activity.findViewById(R.id.phone_number_edit)).getText().toString());
		assertEquals(1, activity.getItems().size());
		assertTrue(speakStringOf(activity, 0).contains("Alice"));

		// Down moves from the number field to the suggestion; CALL calls it.
		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		press(activity, KeyEvent.KEYCODE_CALL);

		Intent launch = shadowOf(activity).getNextStartedActivity();
		assertEquals(LaunchHelper.class.getName(), launch.getComponent().getClassName());

		SpeakManager.getInstance().putInt("confirm_before_dail", 1);
		LaunchHelper helper = Robolectric.buildActivity(LaunchHelper.class, launch).setup().get();
		Intent call = shadowOf(helper).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:13800138000"), call.getData());
	}

	@Test
	public void delOnTheDialPadSpeaksTheDeletedDigit() {
		MainActivity activity = open(0);
		press(activity, KeyEvent.KEYCODE_5);
		press(activity, KeyEvent.KEYCODE_1);
		press(activity, KeyEvent.KEYCODE_DPAD_UP);
		press(activity, KeyEvent.KEYCODE_9);
		press(activity, KeyEvent.KEYCODE_DEL);

		assertTrue(SpeakRecord.spoken.contains(activity.getString(R.string.delete) + "9"));
		assertEquals("51", ((EditText) activity.findViewById(R.id.phone_number_edit)).getText().toString());
	}

	@Test
	public void centreKeyConfirmsTheCall() {
		MainActivity activity = open(0);
		SpeakManager.getInstance().putInt("confirm_before_dail", 0);
		LaunchHelper.start(activity, "Anna", "5550101");
		LaunchHelper helper = Robolectric.buildActivity(LaunchHelper.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		FlingDialog dialog = (FlingDialog) ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		long down = SystemClock.uptimeMillis();
		dialog.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
		dialog.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));

		Intent call = shadowOf(helper).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:5550101"), call.getData());
	}

	@Test
	public void callsOfOtherDaysShowTheirDates() {
		Calendar thisYear = Calendar.getInstance();
		int day = thisYear.get(Calendar.DAY_OF_YEAR) == 1 ? 2 : 1;
		thisYear.set(thisYear.get(Calendar.YEAR), Calendar.JANUARY, day, 9, 30);
		addCall("10086", CallLog.Calls.INCOMING_TYPE, thisYear.getTimeInMillis());
		Calendar lastYears = Calendar.getInstance();
		lastYears.set(2020, Calendar.JANUARY, 2, 9, 30);
		addCall("10010", CallLog.Calls.INCOMING_TYPE, lastYears.getTimeInMillis());
		MainActivity activity = open(1);

		assertTrue(speakStringOf(activity, 0), speakStringOf(activity, 0).contains("1/" + day + " 09:30"));
		assertTrue(speakStringOf(activity, 1), speakStringOf(activity, 1).contains("01/02/2020"));
	}

	@Test
	public void callLogTabListsAndSpeaksCallsAndItsMenuDeletesOne() {
		long now = System.currentTimeMillis();
		addCall("10086", CallLog.Calls.INCOMING_TYPE, now - 60000);
		addCall("13800138000", CallLog.Calls.OUTGOING_TYPE, now - 1000);
		MainActivity activity = open(1);

		assertEquals(2, activity.getItems().size());
		// Down twice: from the search field to the category icon, then to the newest call.
		SpeakRecord.clear();
		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(String.join("|", SpeakRecord.spoken), String.join("|", SpeakRecord.spoken).contains("13800138000"));

		// Holding Enter opens the menu of the selected call.
		holdEnter(activity);
		ComposeScreen.click(activity, R.string.deletecalllog);
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();

		try (Cursor cursor = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			assertEquals("10086", cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)));
		}
	}

	@Test
	public void callsOfANumberSpeakEachCallAndDeleteTheChosenOne() {
		long now = System.currentTimeMillis();
		addCall("10086", CallLog.Calls.INCOMING_TYPE, now - 7200000);
		addCall("10086", CallLog.Calls.OUTGOING_TYPE, now - 3600000);
		MainActivity activity = open(1);

		// the newest entry's menu, then its "calls of this number"
		holdEnter(activity);
		ComposeScreen.click(activity, R.string.calllogingroup);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(lastSpoken(), lastSpoken().startsWith(activity.getString(R.string.received) + ":"));
		press(activity, KeyEvent.KEYCODE_DPAD_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(lastSpoken(), lastSpoken().startsWith(activity.getString(R.string.dialed) + ":"));

		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();

		try (Cursor cursor = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.TYPE },
				null, null, null)) {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			assertEquals(CallLog.Calls.INCOMING_TYPE, cursor.getInt(0));
		}
	}

	/** Clicks the row of the shown menu that has the action. */
	private static String lastSpoken() {
		return SpeakRecord.spoken.get(SpeakRecord.spoken.size() - 1);
	}

	@Test
	public void aContactAddedLaterIsListedInTheContactsTab() {
		ContactsProviderHost.addContact("Alice", "13800138000");
		MainActivity activity = open(2);

		ContactsProviderHost.addContact("Bob", "10086");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, activity.getItems().size());
	}

	@Test
	public void contactsTabFindsAContactBySearch() {
		ContactsProviderHost.addContact("Alice", "13800138000");
		ContactsProviderHost.addContact("Bob", "10086");
		MainActivity activity = open(2);
		assertEquals(2, activity.getItems().size());

		((EditText) activity.findViewById(R.id.contactsearch_edit)).setText("Ali");

		assertEquals(1, activity.getItems().size());
		assertEquals("Alice", ((ContactSearchList.ContactEntry) activity.getItems().get(0)).name);
	}
}
