package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.dialog.ConfirmDialog;

import com.android.providers.ContactsProviderHost;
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

@RunWith(RobolectricTestRunner.class)
public class BlacklistActivityTest {

	@Before
	public void setUp() {
		ContactsProviderHost.install();
		ScreenReaderHost.install();
	}

	private static void click(BlacklistActivity activity, int position) {
		activity.gestureListView.getOnItemClickListener().onItemClick(activity.gestureListView, null, position, position);
	}

	private static int positionOf(BlacklistActivity activity, int actionId) {
		for (int i = 0; i < activity.items.size(); i++) {
			CommonListItem item = activity.items.get(i);
			if (item instanceof ActionListItem && ((ActionListItem) item).itemId == actionId) {
				return i;
			}
		}
		throw new AssertionError("no item " + actionId);
	}

	@Test
	public void aNumberIsAddedToAndRemovedFromTheBlacklist() {
		String number = "13912345678";
		BlacklistActivity activity = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// Add, then "block calls", then the number typed on the add screen.
		click(activity, positionOf(activity, R.string.blacklist_contacts_add));
		click(activity, 0);
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(BlacklistAddActivity.class.getName(), request.getComponent().getClassName());
		BlacklistAddActivity add = Robolectric.buildActivity(BlacklistAddActivity.class, request).setup().get();
		((EditText) add.findViewById(R.id.et_searchword)).setText(number);
		add.findViewById(R.id.bt_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());

		assertTrue(BlacklistManager.getInstance(activity).isBlocked(number, 0));
		int entry = activity.items.size() - 1;
		assertEquals(number, ((BlacklistItem) activity.items.get(entry)).getNumber());

		click(activity, entry);
		click(activity, positionOf(activity, R.string.blacklist_contacts_delete));
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();

		assertFalse(BlacklistManager.getInstance(activity).isBlocked(number, -1));
		for (CommonListItem item : activity.items) {
			assertFalse(item instanceof BlacklistItem && number.equals(((BlacklistItem) item).getNumber()));
		}
	}

	@Test
	public void aStrangerSavedAsAContactLaterIsStillRemovedFromTheBlacklist() {
		String number = "13912345678";
		BlacklistManager.getInstance(RuntimeEnvironment.getApplication()).addToBlacklist(number, 1);
		ContactsProviderHost.addContact("Zoe", number);
		BlacklistActivity activity = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		int entry = activity.items.size() - 1;
		click(activity, entry);
		click(activity, positionOf(activity, R.string.blacklist_contacts_delete));
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();

		assertFalse(BlacklistManager.getInstance(activity).isBlocked(number, -1));
	}
}
