package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.KeyEvent;

import app.dialog.ConfirmDialog;

import com.android.providers.ContactsProviderHost;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phonepackage.kc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

	@Before
	public void setUp() {
		ContactsProviderHost.install();
		ScreenReaderHost.install();
		// The list loads in an AsyncTask; run it inline so the list is there after setup().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static ContactList open(int invokeType, Intent extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactList.class).putExtra("InvokeType", invokeType);
		if (extras != null) {
			intent.putExtras(extras);
		}
		ContactList list = Robolectric.buildActivity(ContactList.class, intent).setup().get();
		list.loadDummyItems(0, list.items.size());
		return list;
	}

	static void click(ContactList list, int position) {
		list.gestureListView.getOnItemClickListener().onItemClick(list.gestureListView, null, position, position);
	}

	static int positionOf(ContactList list, int actionId) {
		for (int i = 0; i < list.items.size(); i++) {
			CommonListItem item = list.items.get(i);
			if (item instanceof ActionListItem && ((ActionListItem) item).itemId == actionId) {
				return i;
			}
		}
		throw new AssertionError("no item " + actionId);
	}

	/** Holding the previous-item key and letting go confirms a multi-selection. */
	static void longPressConfirm(ContactList list) {
		int key = list.getPrevKeyCode();
		for (int i = 0; i < 10; i++) {
			list.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		list.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
	}

	static boolean spoke(String text) {
		for (String spoken : SpeakRecord.spoken) {
			if (spoken.contains(text)) {
				return true;
			}
		}
		return false;
	}

	static int count(String selection) {
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Contacts.CONTENT_URI, null,
				selection, null, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void browseListsContactsByNameAndSpeaksTheCount() {
		ContactsProviderHost.addContact("Bob", "13800138000");
		ContactsProviderHost.addContact("Alice", "10086", "10010");

		ContactList list = open(0, null);

		assertEquals(2, list.items.size());
		ContactList.ContactItem first = (ContactList.ContactItem) list.items.get(0);
		assertEquals("Alice", first.name);
		assertEquals(2, first.numbers.size());
		assertTrue(first.getSpeakString().contains("Alice"));
		assertTrue(spoke(list.getString(R.string.contactlist_items_w, 2)));
	}

	@Test
	public void deleteFromTheContactMenuRemovesTheContact() {
		ContactsProviderHost.addContact("Bob", "13800138000");
		ContactsProviderHost.addContact("Alice", "10086");
		ContactList list = open(0, null);

		click(list, 0);
		click(list, positionOf(list, R.string.contactdelete));
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();

		assertEquals(0, count("display_name = 'Alice'"));
		assertEquals(1, count(null));
		assertTrue(spoke(list.getString(R.string.deleteok)));
	}

	@Test
	public void starModeStarsTheSelectedContacts() {
		long bob = ContactsProviderHost.addContact("Bob", "13800138000");
		ContactsProviderHost.addContact("Alice", "10086");
		ContactList list = open(15, null);

		click(list, 1);
		longPressConfirm(list);

		assertEquals(1, count(Contacts.STARRED + "=1"));
		assertEquals(1, count(Contacts.STARRED + "=1 and _id=" + bob));
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}

	@Test
	public void addNumberModeAddsTheNumberToThePickedContact() {
		long alice = ContactsProviderHost.addContact("Alice", "10086");
		ContactList list = open(12, new Intent().putExtra("new_num", "10010"));

		// Row 0 is the search row, the contact follows.
		click(list, 1);
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		ContactCompose compose = Robolectric.buildActivity(ContactCompose.class, edit).setup().get();
		ContactComposeTest.click(compose, ContactComposeTest.positionOf(compose, R.string.savecontact));

		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=" + alice, null, Phone.NUMBER)) {
			assertEquals(2, cursor.getCount());
			cursor.moveToFirst();
			assertEquals("10010", cursor.getString(0));
		}
	}

	@Test
	public void pinModeStoresTheContactAsATopContact() {
		long alice = ContactsProviderHost.addContact("Alice", "10086");
		ContactList list = open(11, null);

		// Row 0 is the search row, the contact follows.
		click(list, 1);
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();

		// stored as JSON and read back
		TopContactItem pinned = null;
		for (TopContactItem item : TopContactManager.getInstance().loadTopContacts()) {
			if (item.getContactId().equals(String.valueOf(alice))) {
				pinned = item;
			}
		}
		assertEquals("Alice", pinned.getDisplayName());
		assertEquals("10086", pinned.getNumber());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
	}

	@Test
	public void detailsShowTheEmailAndAddressAndAnEditKeepsThem() {
		PhoneUtil.addContact(RuntimeEnvironment.getApplication(), "Alice", "alice@example.com", "1 Main Street", "10086");
		ContactList list = open(0, null);

		click(list, 0);
		click(list, positionOf(list, R.string.contactdetail));
		String details = shadowOf(list).getNextStartedActivity().getStringExtra("ContentDetail");
		assertTrue(details, details.contains("alice@example.com") && details.contains("1 Main Street"));

		click(list, positionOf(list, R.string.contactedit));
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		ContactCompose compose = Robolectric.buildActivity(ContactCompose.class, edit).setup().get();
		ContactComposeTest.click(compose, ContactComposeTest.positionOf(compose, R.string.savecontact));

		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.DATA1, Data.DATA4 }, Data.MIMETYPE + " IN (?, ?)",
				new String[] { Email.CONTENT_ITEM_TYPE, StructuredPostal.CONTENT_ITEM_TYPE }, Data.MIMETYPE)) {
			assertEquals(2, cursor.getCount());
			cursor.moveToFirst();
			assertEquals("alice@example.com", cursor.getString(0));
			cursor.moveToNext();
			assertEquals("1 Main Street", cursor.getString(1));
		}
	}
}
