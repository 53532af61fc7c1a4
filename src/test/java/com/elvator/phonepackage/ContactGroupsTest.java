package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import app.common.ViewIds;
import app.dialog.InputDialog;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ContactGroupsTest {

	@Before
	public void setUp() {
		ContactsProviderHost.install();
		ScreenReaderHost.install();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static void click(ContactGroups groups, int position) {
		groups.gestureListView.getOnItemClickListener().onItemClick(groups.gestureListView, null, position, position);
	}

	private static int positionOf(ContactGroups groups, int actionId) {
		for (int i = 0; i < groups.items.size(); i++) {
			CommonListItem item = groups.items.get(i);
			if (item instanceof ActionListItem && ((ActionListItem) item).itemId == actionId) {
				return i;
			}
		}
		throw new AssertionError("no item " + actionId);
	}

	@Test
	public void aNewGroupGetsAMemberAndShowsIt() {
		ContactsProviderHost.addContact("Alice", "10086");
		ContactsProviderHost.addContact("Bob", "13800138000");
		ContactGroups groups = Robolectric.buildActivity(ContactGroups.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactGroups.class)).setup().get();

		// create the group
		click(groups, positionOf(groups, R.string.add_group));
		InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ViewIds.name)).setText("Friends");
		dialog.confirm();
		assertEquals("Friends", groups.items.get(0).getCommonTitle());
		assertTrue(ContactListTest.spoke(groups.getString(R.string.added_successfully)));

		// add Bob through the selection list
		click(groups, 0);
		click(groups, positionOf(groups, R.string.add_members));
		ShadowActivity.IntentForResult pick = shadowOf(groups).getNextStartedActivityForResult();
		ContactList picker = Robolectric.buildActivity(ContactList.class, pick.intent).setup().get();
		picker.loadDummyItems(0, picker.items.size());
		ContactListTest.click(picker, 1);
		ContactListTest.longPressConfirm(picker);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(groups).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());

		// the member list shows Bob only
		click(groups, positionOf(groups, R.string.view_members));
		ContactList members = Robolectric.buildActivity(ContactList.class,
				shadowOf(groups).getNextStartedActivity()).setup().get();
		members.loadDummyItems(0, members.items.size());
		assertEquals(1, members.items.size());
		assertEquals("Bob", ((ContactList.ContactItem) members.items.get(0)).name);
	}
}
