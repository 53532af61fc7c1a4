package com.elvator.phonepackage.mmssms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import app.dialog.ConfirmDialog;

import com.android.providers.ContactsProviderHost;
import com.android.providers.TelephonyProviderHost;
import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.phonepackage.SmsActivity;
import com.elvator.phonepackage.kc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		ContactsProviderHost.install();
		TelephonyProviderHost.install();
		ScreenReaderHost.install();
	}

	/** The top menu's "sms" opens SmsActivity, which forwards to the message centre. */
	private static MainActivity open() {
		SmsActivity sms = Robolectric.buildActivity(SmsActivity.class).setup().get();
		Intent forward = shadowOf(sms).getNextStartedActivity();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, forward).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String speakStringOf(MainActivity activity, int position) {
		return activity.getItems().get(position).getCommonSpeakString(activity);
	}

	private static void click(MainActivity activity, int position) {
		activity.getCurrentPage().onItemClick(activity.gestureListView, null, position, position);
	}

	private static int positionOf(MainActivity activity, int actionId) {
		List<CommonListItem> items = activity.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof ActionListItem && ((ActionListItem) items.get(i)).itemId == actionId) {
				return i;
			}
		}
		throw new AssertionError("no item " + actionId);
	}

	/** Background work (the activity's executor) posts its results to the main looper. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static int countSms(String selection) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms"),
				null, selection, null, null)) {
			return c.getCount();
		}
	}

	@Test
	public void conversationsAreListedNewestFirstAndSpokenWithoutInterceptedOnes() {
		TelephonyProviderHost.addSms("10086", "Your balance is low", 1, now - 60000, true);
		TelephonyProviderHost.addSms("13800138000", "Meet at noon", 1, now - 1000, false);
		TelephonyProviderHost.addSms("95555", "Blocked advert", 6, now, true);

		MainActivity activity = open();

		assertEquals(2, activity.getItems().size());
		assertTrue(speakStringOf(activity, 0), speakStringOf(activity, 0).contains("Meet at noon"));
		assertTrue(speakStringOf(activity, 1), speakStringOf(activity, 1).contains("Your balance is low"));
		// Down moves from the search line over the two icons to the newest conversation, which is read.
		SpeakRecord.clear();
		for (int i = 0; i < 3; i++) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(String.join("|", SpeakRecord.spoken), String.join("|", SpeakRecord.spoken).contains("Meet at noon"));
	}

	@Test
	public void searchNarrowsTheListToMatchingMessages() throws Exception {
		TelephonyProviderHost.addSms("10086", "Your balance is low", 1, now - 60000, true);
		TelephonyProviderHost.addSms("13800138000", "Meet at noon", 1, now - 1000, true);
		MainActivity activity = open();

		activity.findViewById(R.id.search_show_edit).performClick();
		((EditText) activity.findViewById(R.id.search_edit)).setText("noon");

		waitFor(() -> activity.getItems().size() == 1);
		assertTrue(speakStringOf(activity, 0).contains("Meet at noon"));
	}

	@Test
	public void aThreadOpensWithItsMessagesAndCount() {
		TelephonyProviderHost.addSms("13800138000", "Are you coming?", 1, now - 60000, true);
		TelephonyProviderHost.addSms("13800138000", "On my way", 2, now - 1000, true);
		TelephonyProviderHost.addSms("10086", "Your balance is low", 1, now - 120000, true);
		MainActivity activity = open();

		click(activity, 0);

		assertEquals(2, activity.getItems().size());
		assertTrue(speakStringOf(activity, 0).contains("On my way"));
		assertTrue(speakStringOf(activity, 1).contains("Are you coming?"));
		assertTrue(activity.getCurrentPage().getDefaultTitle(),
				activity.getCurrentPage().getDefaultTitle().contains(activity.getString(R.string.conversation_msg_count, 2)));
	}

	@Test
	public void aMessageMarkedImportantSurvivesAMultiSelectDelete() throws Exception {
		long keep = TelephonyProviderHost.addSms("13800138000", "Door code 4711", 1, now - 60000, true);
		TelephonyProviderHost.addSms("13800138000", "See you", 1, now - 1000, true);
		MainActivity activity = open();
		click(activity, 0);
		MainActivity.ConversationForm thread = (MainActivity.ConversationForm) activity.getCurrentPage();

		// The menu of the older message marks it important.
		activity.gestureListView.selectPosition(1);
		thread.onSelectedItem();
		click(activity, positionOf(activity, R.string.mark_as_important_message));
		assertTrue(activity.favoriteStore.isImportant(keep, false));

		// Multi-select: select all, then delete the selection.
		thread.enterMultiSelect();
		click(activity, 0);
		((com.elvator.phonepackage.MultiSelectListHandler) activity.getCurrentPage()).onSelectionChanged();
		// The single-key dialog starts on cancel: right moves to delete, then confirm.
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		dialog.onKeyRight();
		dialog.confirm();

		waitFor(() -> countSms(null) == 1);
		assertEquals(1, countSms("_id = " + keep));
	}
}
