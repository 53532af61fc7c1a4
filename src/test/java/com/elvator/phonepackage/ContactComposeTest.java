package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;

import app.common.ViewIds;
import app.dialog.InputDialog;

import com.android.providers.ContactsProviderHost;
import com.android.providers.SimCardHost;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phonepackage.kc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContactComposeTest {

	@Before
	public void setUp() {
		ContactsProviderHost.install();
		ScreenReaderHost.install();
	}

	static void click(ContactCompose compose, int position) {
		compose.gestureListView.getOnItemClickListener().onItemClick(compose.gestureListView, null, position, position);
	}

	static int positionOf(ContactCompose compose, int actionId) {
		for (int i = 0; i < compose.items.size(); i++) {
			CommonListItem item = compose.items.get(i);
			if (item instanceof ActionListItem && ((ActionListItem) item).itemId == actionId) {
				return i;
			}
		}
		throw new AssertionError("no item " + actionId);
	}

	/** Opens the form row's input dialog, types the text and confirms it. */
	static void enter(ContactCompose compose, int actionId, String text) {
		click(compose, positionOf(compose, actionId));
		InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ViewIds.name)).setText(text);
		dialog.confirm();
	}

	static String[] namesAndNumbers() {
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone._ID)) {
			String[] rows = new String[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++) {
				rows[i] = cursor.getString(0) + ":" + cursor.getString(1);
			}
			return rows;
		}
	}

	@Test
	public void addSavesANewPhoneContact() {
		ContactCompose compose = Robolectric.buildActivity(ContactCompose.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactCompose.class)).setup().get();

		enter(compose, R.string.contact_name, "Carol");
		enter(compose, R.string.addmorenumber, "13900001111");
		click(compose, positionOf(compose, R.string.savecontact));

		assertEquals("Carol:13900001111", String.join(",", namesAndNumbers()));
		assertTrue(ContactListTest.spoke(compose.getString(R.string.added_successfully)));
	}

	@Test
	public void backFromANumbersActionsReturnsToTheForm() {
		ContactCompose compose = Robolectric.buildActivity(ContactCompose.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactCompose.class)).setup().get();
		enter(compose, R.string.contact_name, "Carol");
		enter(compose, R.string.addmorenumber, "13900001111");
		click(compose, positionOf(compose, R.string.contact_number));

		compose.onBackPressed();

		assertTrue(positionOf(compose, R.string.savecontact) >= 0);
		assertFalse(compose.isFinishing());
	}

	@Test
	public void editRewritesTheContact() {
		long id = ContactsProviderHost.addContact("Dave", "10086");
		ContactItem record = new ContactItem(String.valueOf(id), "Dave", null);
		record.addNumber("10086");
		PhoneCallManager.getInstance().setCallListener(record);
		ContactCompose compose = Robolectric.buildActivity(ContactCompose.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactCompose.class).putExtra("InvokeType", 1)).setup().get();

		enter(compose, R.string.contact_name, "David");
		click(compose, positionOf(compose, R.string.savecontact));

		assertEquals("David:10086", String.join(",", namesAndNumbers()));
		assertTrue(ContactListTest.spoke(compose.getString(R.string.edit_succeeded)));
	}

	@Test
	public void savingToACardWritesTheContactToThatCard() {
		SimCardHost.install(2);
		// the form offers the cards up to Android 9
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
		try {
			ContactCompose compose = Robolectric.buildActivity(ContactCompose.class,
					new Intent(RuntimeEnvironment.getApplication(), ContactCompose.class).putExtra("AddcontactType", 4)
							.putExtra("name", "Carol").putExtra("PhoneNumber", "5550303")).setup().get();
			click(compose, positionOf(compose, R.string.addascontacttosim2));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}

		assertEquals("", cardContacts(1));
		assertEquals("Carol:5550303", cardContacts(2));
		assertEquals("Carol:5550303", String.join(",", namesAndNumbers()));
	}

	@After
	public void tearDown() {
		SimContactManager2.setSimOperator(null);
	}

	private static String cardContacts(int card) {
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://icc/adn/subId/" + card), null, null, null, null)) {
			StringBuilder rows = new StringBuilder();
			while (cursor.moveToNext()) {
				rows.append(cursor.getString(cursor.getColumnIndex("name"))).append(':')
						.append(cursor.getString(cursor.getColumnIndex("number")));
			}
			return rows.toString();
		}
	}
}
