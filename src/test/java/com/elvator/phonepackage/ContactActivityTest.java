package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;

import com.android.providers.ContactsProviderHost;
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

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

	@Before
	public void setUp() {
		ContactsProviderHost.install();
		ScreenReaderHost.install();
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
		ContactActivity activity = Robolectric.buildActivity(ContactActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class).putExtra("enter_more_ops", true))
				.setup().get();

		int position = -1;
		for (int i = 0; i < activity.items.size(); i++) {
			CommonListItem item = activity.items.get(i);
			if (item instanceof ActionListItem && ((ActionListItem) item).itemId == R.string.top_contact_manage) {
				position = i;
			}
		}
		activity.gestureListView.getOnItemClickListener().onItemClick(activity.gestureListView, null, position, position);

		// the add row, then the one favourite
		assertEquals(2, activity.items.size());
		assertEquals(String.valueOf(bob), ((FavoriteContactList.FavoriteContactItem) activity.items.get(1)).contactId);
	}
}
