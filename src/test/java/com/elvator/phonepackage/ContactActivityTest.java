package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;

import com.android.providers.ContactsProviderHost;
import com.android.providers.SimCardHost;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phonepackage.kc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

	@Before
	public void setUp() {
		ContactsProviderHost.install();
		ScreenReaderHost.install();
	}

	/** Opens the "more operations" menu and clicks the action. */
	private static ContactActivity openMoreOperation(int actionId) {
		ContactActivity activity = Robolectric.buildActivity(ContactActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class).putExtra("enter_more_ops", true))
				.setup().get();
		for (int i = 0; i < activity.items.size(); i++) {
			CommonListItem item = activity.items.get(i);
			if (item instanceof ActionListItem && ((ActionListItem) item).itemId == actionId) {
				activity.gestureListView.getOnItemClickListener().onItemClick(activity.gestureListView, null, i, i);
				return activity;
			}
		}
		throw new AssertionError("no item " + actionId);
	}

	@Test
	public void withoutMoreOperationsItOpensThePhoneScreensContactsTab() {
		ContactActivity activity = Robolectric.buildActivity(ContactActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class)).setup().get();

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(com.elvator.phonepackage.phone.MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void favouritesListsTheStarredContacts() {
		ContactsProviderHost.addContact("Alice", "10086");
		long bob = ContactsProviderHost.addContact("Bob", "13800138000");
		ContentValues starred = new ContentValues();
		starred.put(Contacts.STARRED, 1);
		RuntimeEnvironment.getApplication().getContentResolver().update(Contacts.CONTENT_URI, starred, "_id=" + bob, null);
		ContactActivity activity = openMoreOperation(R.string.top_contact_manage);

		// the add row, then the one favourite
		assertEquals(2, activity.items.size());
		assertEquals(String.valueOf(bob), ((FavoriteContactList.FavoriteContactItem) activity.items.get(1)).contactId);
	}

	@Test
	public void importingACardAddsItsContactsThatAreNotInThePhone() {
		ContactsProviderHost.addContact("Anna", "5550101");
		SimCardHost.install(1);
		SimCardHost.addContact(1, "Anna", "5550101");
		SimCardHost.addContact(1, "Ben", "5550202");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ContactActivity activity = openMoreOperation(R.string.sim0_contactimport);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Anna:5550101,Ben:5550202", String.join(",", ContactComposeTest.namesAndNumbers()));
		assertTrue(ContactListTest.spoke(activity.getString(R.string.imported_successful, 1)));
	}

	@Test
	public void aSingleCardPhoneOffersItsCardForImport() {
		SimCardHost.install(1);
		SimCardHost.addContact(1, "Ben", "5550202");
		// a phone with one slot, as after a restart: its kind is read again and stays unknown
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setPhoneCount(1);
		ReflectionHelpers.setStaticField(SimContactManager2.class, "cachedPhoneMode", SimContactManager2.PHONE_MODE_UNKNOWN);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		openMoreOperation(R.string.sim0_contactimport);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Ben:5550202", String.join(",", ContactComposeTest.namesAndNumbers()));
	}
}
