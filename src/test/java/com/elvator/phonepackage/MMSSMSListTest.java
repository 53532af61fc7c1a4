package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import app.dialog.ConfirmDialog;

import com.android.providers.ContactsProviderHost;
import com.android.providers.TelephonyProviderHost;
import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phonepackage.kc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MMSSMSListTest {

	@Before
	public void setUp() {
		ContactsProviderHost.install();
		TelephonyProviderHost.install();
		ScreenReaderHost.install();
	}

	private static int count(String uri, String selection) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(uri), null,
				selection, null, null)) {
			return c.getCount();
		}
	}

	/** Opens the menu of the list's first message, picks the action and confirms it. */
	private static void chooseForFirstMessage(MMSSMSList list, int actionId) {
		list.getCurrentPage().onItemClick(list.gestureListView, null, 0, 0);
		List<CommonListItem> menu = list.getItems();
		for (int i = 0; i < menu.size(); i++) {
			if (((ActionListItem) menu.get(i)).itemId == actionId) {
				list.getCurrentPage().onItemClick(list.gestureListView, null, i, i);
			}
		}
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();
	}

	@Test
	public void theInterceptedListOpensFromTheContactsScreenAndRestoresAMessage() {
		long blocked = TelephonyProviderHost.addSms("95555", "Blocked advert", 6, System.currentTimeMillis(), true);
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class).putExtra("enter_more_ops", true))
				.setup().get();
		// ContactActivity's entry for the intercepted messages, which none of its menus lists.
		contacts.items.add(new ActionListItem(R.string.sms_interception_records, ""));
		int entry = contacts.items.size() - 1;
		contacts.gestureListView.getOnItemClickListener().onItemClick(contacts.gestureListView, null, entry, entry);
		Intent intent = shadowOf(contacts).getNextStartedActivity();
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		MMSSMSList list = Robolectric.buildActivity(MMSSMSList.class, intent).setup().get();

		chooseForFirstMessage(list, R.string.restore);

		assertEquals(1, count("content://sms", "type = 1 AND _id = " + blocked));
		assertTrue(list.isFinishing());
	}

	@Test
	public void theInterceptedListIsClearedFromAMessagesMenu() throws Exception {
		long now = System.currentTimeMillis();
		TelephonyProviderHost.addSms("95555", "Blocked advert", 6, now - 2000, true);
		TelephonyProviderHost.addSms("95556", "Another advert", 6, now - 1000, true);
		TelephonyProviderHost.addSms("10086", "Your balance is low", 1, now, true);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MMSSMSList.class)
				.putExtra("InvokeType", MMSSMSList.FORWARD_TYPE);
		MMSSMSList list = Robolectric.buildActivity(MMSSMSList.class, intent).setup().get();
		assertEquals(2, list.getItems().size());
		assertTrue(list.getItems().get(0).getCommonSpeakString(list).contains("Another advert"));

		chooseForFirstMessage(list, R.string.clear);

		for (int i = 0; i < 100 && !list.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(list.isFinishing());
		assertEquals(0, count("content://sms", "type = 6"));
		assertEquals(1, count("content://sms", null));
	}
}
