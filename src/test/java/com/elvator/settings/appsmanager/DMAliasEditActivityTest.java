package com.elvator.settings.appsmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.elvator.phoneapp.ScreenReaderHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DMAliasEditActivityTest {

	@Test
	public void chosenAppIsReturnedForTheShortcutKey() throws Exception {
		ScreenReaderHost.install();
		Intent intent = new Intent().putExtra("is_dm", true).putExtra("func_id", 2)
				.putExtra("key_short_cut_save", "new_STLongPressKey5");
		DMAliasEditActivity alias = Robolectric.buildActivity(DMAliasEditActivity.class, intent).setup().get();
		// the apps are read on the manager's worker thread
		long end = SystemClock.uptimeMillis() + 5000;
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		} while (alias.items.isEmpty() && SystemClock.uptimeMillis() < end);

		int last = alias.items.size() - 1;
		alias.gestureListView.getOnItemClickListener().onItemClick(alias.gestureListView, null, last, last);

		assertEquals(Activity.RESULT_OK, shadowOf(alias).getResultCode());
		Intent result = shadowOf(alias).getResultIntent();
		assertEquals("new_STLongPressKey5", result.getStringExtra("key_short_cut_save"));
		assertEquals(2, result.getIntExtra("func_id", -1));
		assertEquals("com.elvator.desktop.AppList", ((AppInfo) result.getSerializableExtra("val_app_info")).className);
	}
}
