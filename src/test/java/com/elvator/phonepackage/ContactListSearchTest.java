package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.android.providers.ContactsProviderHost;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phonepackage.kc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactListSearchTest {

	@Before
	public void setUp() {
		ContactsProviderHost.install();
		ScreenReaderHost.install();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void aSearchWithOneHitOpensThatContactsMenu() {
		ContactsProviderHost.addContact("Alice", "10086");
		ContactsProviderHost.addContact("Bob", "13800138000");
		ContactListSearch search = Robolectric.buildActivity(ContactListSearch.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactListSearch.class)).setup().get();

		((EditText) search.findViewById(R.id.search_src_text)).setText("138 0013");
		search.findViewById(R.id.bt_ok).performClick();

		ContactList list = Robolectric.buildActivity(ContactList.class, shadowOf(search).getNextStartedActivity()).setup().get();
		// one hit (Bob, by part of his number): the list level and then that contact's menu
		assertEquals(2, list.level);
		assertTrue(ContactListTest.positionOf(list, R.string.contactdelete) >= 0);
		assertTrue(ContactListTest.spoke(list.getString(R.string.contactlistmenu_w)));
	}
}
