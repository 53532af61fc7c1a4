package com.elvator.phonepackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import app.common.ViewIds;
import app.dialog.InputDialog;

import com.android.providers.ContactsProviderHost;
import com.android.providers.TelephonyProviderHost;
import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.phonepackage.kc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class MmsComposeListTest {

	@Before
	public void setUp() {
		ContactsProviderHost.install();
		TelephonyProviderHost.install();
		ScreenReaderHost.install();
		ComposeScreen.forgetFileProviderRoots();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
	}

	private static void click(MMSActivity activity, int actionId) {
		for (int i = 0; i < activity.items.size(); i++) {
			CommonListItem item = activity.items.get(i);
			if (item instanceof ActionListItem && ((ActionListItem) item).itemId == actionId) {
				activity.gestureListView.getOnItemClickListener().onItemClick(activity.gestureListView, null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no item " + actionId);
	}

	private static boolean contains(byte[] data, byte[] part) {
		return new String(data, StandardCharsets.ISO_8859_1).contains(new String(part, StandardCharsets.ISO_8859_1));
	}

	@Test
	public void anMmsWithASubjectAndAPictureIsSent() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		byte[] picture = "\u00ff\u00d8 picture bytes".getBytes(StandardCharsets.ISO_8859_1);
		File file = new File(app.getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(picture);
		}
		// Another app shares the picture to a number.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setDataAndType(Uri.parse("smsto:10086"), "image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		MMSActivity activity = Robolectric.buildActivity(MMSActivity.class, share).setup().get();

		click(activity, R.string.add_mms_attechment);
		click(activity, R.string.mms_type_subject);
		InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ViewIds.name)).setText("Holiday");
		dialog.confirm();
		shadowOf(Looper.getMainLooper()).idle();
		click(activity, R.string.send);

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		for (int i = 0; i < 100 && sms.getLastSentMultimediaMessageParams() == null; i++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSmsManager.SendMultimediaMessageParams sent = sms.getLastSentMultimediaMessageParams();
		assertNotNull(sent);
		assertEquals(app.getPackageName() + ".fileprovider", sent.getContentUri().getAuthority());
		// The served PDU is the one file the send left in the cache.
		File[] pdus = app.getCacheDir().listFiles((dir, name) -> name.endsWith(".pdu"));
		assertEquals(1, pdus.length);
		byte[] pdu = Files.readAllBytes(pdus[0].toPath());
		assertTrue(contains(pdu, "10086/TYPE=PLMN".getBytes(StandardCharsets.US_ASCII)));
		assertTrue(contains(pdu, "Holiday".getBytes(StandardCharsets.US_ASCII)));
		assertTrue(contains(pdu, picture));

		try (Cursor c = app.getContentResolver().query(Uri.parse("content://mms/outbox"), new String[] { "sub", "_id" },
				null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Holiday", c.getString(0));
			// The stored copy keeps the picture in its part.
			try (Cursor part = app.getContentResolver().query(Uri.parse("content://mms/" + c.getLong(1) + "/part"),
					new String[] { "_id" }, "ct = 'image/jpeg'", null, null);
					InputStream in = app.getContentResolver().openInputStream(
							Uri.parse("content://mms/part/" + (part.moveToFirst() ? part.getLong(0) : -1)))) {
				assertArrayEquals(picture, in.readAllBytes());
			}
		}
	}

	@Test
	public void anInputDialogSpeaksHowManyCharactersAreEnteredAndLeft() {
		MMSActivity activity = Robolectric.buildActivity(MMSActivity.class,
				new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10086")).putExtra("sms_body", "Hi")).setup().get();
		click(activity, R.string.add_mms_attechment);
		click(activity, R.string.mms_type_vcard);
		InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ViewIds.name)).setText("Anna");
		dialog.onSingleTapUp(null);

		assertTrue(SpeakRecord.spoken.toString(), SpeakRecord.spoken.contains("4 characters entered, 36 more allowed"));
	}

	@Test
	public void aSendToWithOnlyANumberOpensTheComposeToThatNumber() {
		MMSActivity activity = Robolectric.buildActivity(MMSActivity.class,
				new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10086"))).setup().get();
		assertEquals("Recipients,10086", activity.items.get(0).getCommonSpeakString(activity));
	}
}
