package com.elvator.support.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elvator.phoneapp.ScreenReaderHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectorySelectorTest {

	static void click(DirectorySelector selector, int position) {
		selector.gestureListView.getOnItemClickListener().onItemClick(selector.gestureListView, null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storageDirectoryIsChosen() {
		ScreenReaderHost.install();
		DirectorySelector selector = Robolectric.setupActivity(DirectorySelector.class);
		shadowOf(Looper.getMainLooper()).idle();

		click(selector, 0); // the first storage card
		click(selector, 0); // select this directory
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		assertEquals(app.keys.StorageHelper.getExternalStoragePaths(selector, false)[0],
				shadowOf(selector).getResultIntent().getStringExtra("FilePathName"));
	}
}
