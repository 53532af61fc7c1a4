package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.providers.ContactsProviderHost;
import com.elvator.phoneapp.ScreenReaderHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimSelecterTest {

	@Test
	public void choosingTheSecondSimForAMessageReturnsItsSlot() {
		ContactsProviderHost.install();
		ScreenReaderHost.install();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimSelecter.class).putExtra("select_for", 1);
		SimSelecter selecter = Robolectric.buildActivity(SimSelecter.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, selecter.items.size());

		selecter.gestureListView.getOnItemClickListener().onItemClick(selecter.gestureListView, null, 1, 1);

		assertEquals(2, shadowOf(selecter).getResultCode());
		assertTrue(selecter.isFinishing());
	}
}
