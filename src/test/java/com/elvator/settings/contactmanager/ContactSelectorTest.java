package com.elvator.settings.contactmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.common.ViewIds;
import app.dialog.InputDialog;

import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phonepackage.QuickCallList;
import com.elvator.shortcut.STKeyManager;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.Keys;
import com.elvator.shortcut.bean.STFuntions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactSelectorTest {

	static void click(ContactSelector selector, int position) {
		selector.gestureListView.getOnItemClickListener().onItemClick(selector.gestureListView, null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void typedNumberOnCardTwoBecomesTheQuickCallOfItsKey() {
		ScreenReaderHost.install();
		Intent intent = new Intent().putExtra("key_short_cut_save", "new_STLongPressKey3");
		ContactSelector selector = Robolectric.buildActivity(ContactSelector.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		click(selector, 0); // enter a number
		InputDialog input = (InputDialog) ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(ViewIds.name)).setText("5551234");
		input.confirm();
		shadowOf(Looper.getMainLooper()).idle();
		click(selector, 1); // card two

		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		assertEquals("1#5551234", shadowOf(selector).getResultIntent().getStringExtra("contact_info"));
		KeyListItem key = QuickCallList.buildKeyListItem(selector, new STKeyManager(), Keys.STLongPressKey3);
		assertEquals(STFuntions.CALL_SOMEONE, key.getFun());
		assertEquals("1#5551234", key.getData());
	}
}
