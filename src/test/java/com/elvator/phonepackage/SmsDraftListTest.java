package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.dialog.ConfirmDialog;

import com.android.providers.ContactsProviderHost;
import com.android.providers.TelephonyProviderHost;
import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phonepackage.kc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmsDraftListTest {

	@Before
	public void setUp() {
		ContactsProviderHost.install();
		TelephonyProviderHost.install();
		ScreenReaderHost.install();
	}

	private static void click(ListTouchFormActivity activity, int position) {
		activity.gestureListView.getOnItemClickListener().onItemClick(activity.gestureListView, null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ActionListItem itemOf(ListTouchFormActivity activity, int actionId) {
		for (CommonListItem item : activity.items) {
			if (item instanceof ActionListItem && ((ActionListItem) item).itemId == actionId) {
				return (ActionListItem) item;
			}
		}
		throw new AssertionError("no item " + actionId);
	}

	@Test
	public void aDraftSavedOnBackReopensWithItsNumbersAndText() {
		SmsCompose compose = Robolectric.buildActivity(SmsCompose.class).setup().get();
		compose.phoneNumberEdit.setText("10086;10010");
		compose.contentEdit.setText("see you");
		compose.onBackPressed();
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();

		SmsDraftList drafts = Robolectric.buildActivity(SmsDraftList.class).setup().get();
		assertEquals(1, drafts.items.size());
		click(drafts, 0);
		click(drafts, drafts.items.indexOf(itemOf(drafts, R.string.draftedit)));

		Intent open = shadowOf(drafts).getNextStartedActivity();
		MMSActivity mms = Robolectric.buildActivity(MMSActivity.class, open).setup().get();
		assertEquals("10086, 10010", itemOf(mms, R.string.recipients).value);
		assertEquals("see you", itemOf(mms, R.string.edit_mms_body).value);
	}
}
