package com.elvator.phonepackage.mmssms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import app.dialog.ConfirmDialog;

import com.android.providers.ContactsProviderHost;
import com.android.providers.TelephonyProviderHost;
import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.phonepackage.ComposeScreen;
import com.elvator.phonepackage.MmsReceivedReceiverImpl;
import com.elvator.phonepackage.SmsActivity;
import com.elvator.phonepackage.kc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.RetrieveConf;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
	public void aConversationRowShowsItsTextOnceLoaded() throws Exception {
		TelephonyProviderHost.addSms("13800138000", "Meet at noon", 1, now, true);
		MainActivity activity = open();

		ArrayList<View> shown = new ArrayList<>();
		waitFor(() -> {
			activity.gestureListView.findViewsWithText(shown, "Meet at noon", View.FIND_VIEWS_WITH_TEXT);
			return !shown.isEmpty();
		});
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

	@Test
	public void aFailedMmsDownloadIsRetriedAndTheDownloadedMessageStored() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ComposeScreen.forgetFileProviderRoots();
		// The notification of an mms whose download failed (retrieve status 224).
		ContentValues values = new ContentValues();
		values.put("thread_id", TelephonyProviderHost.threadIdOf("13800138000"));
		values.put("msg_box", 1);
		values.put("m_type", 130);
		values.put("retr_st", 224);
		values.put("ct_l", "http://mmsc/m1");
		values.put("date", now / 1000);
		long notification = ContentUris.parseId(app.getContentResolver().insert(Uri.parse("content://mms"), values));
		ContentValues from = new ContentValues();
		from.put("address", "13800138000");
		from.put("type", 137);
		app.getContentResolver().insert(Uri.parse("content://mms/" + notification + "/addr"), from);
		MainActivity activity = open();

		click(activity, 0);
		click(activity, 0);
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();

		ShadowSmsManager.DownloadMultimediaMessageParams download =
				shadowOf(SmsManager.getDefault()).getLastDownloadedMultimediaMessageParams();
		assertEquals("http://mmsc/m1", download.getLocationUrl());
		// The MMS service writes the retrieved message where it was asked to, then sends the "downloaded" intent.
		byte[] picture = "\u00ff\u00d8 picture".getBytes(StandardCharsets.ISO_8859_1);
		RetrieveConf conf = new RetrieveConf();
		conf.setTransactionId("T1".getBytes(StandardCharsets.US_ASCII));
		conf.setFrom(new EncodedStringValue("13800138000"));
		conf.setDate(now / 1000);
		conf.setContentType("application/vnd.wap.multipart.mixed".getBytes(StandardCharsets.US_ASCII));
		PduPart part = new PduPart();
		part.setContentType("image/jpeg".getBytes(StandardCharsets.US_ASCII));
		part.setContentLocation("photo.jpg".getBytes(StandardCharsets.US_ASCII));
		part.setData(picture);
		PduBody body = new PduBody();
		body.addPart(part);
		conf.setBody(body);
		try (OutputStream out = app.getContentResolver().openOutputStream(download.getContentUri())) {
			out.write(new PduComposer(app, conf).make());
		}
		// Robolectric registers no manifest receiver: the intent names the app's receiver, which is put in place here.
		app.registerReceiver(new MmsReceivedReceiverImpl(), new IntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		download.getDownloadedIntent().send(app, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

		try (Cursor c = app.getContentResolver().query(Uri.parse("content://mms/part"), new String[] { "_id" },
				"ct = 'image/jpeg' AND mid IN (SELECT _id FROM pdu WHERE m_type = 132 AND msg_box = 1)", null, null)) {
			assertTrue(c.moveToFirst());
			try (InputStream in = app.getContentResolver().openInputStream(Uri.parse("content://mms/part/" + c.getLong(0)))) {
				assertArrayEquals(picture, in.readAllBytes());
			}
		}
		try (Cursor c = app.getContentResolver().query(Uri.parse("content://mms"), null, "_id = " + notification, null, null)) {
			assertEquals(0, c.getCount());
		}
	}
}
