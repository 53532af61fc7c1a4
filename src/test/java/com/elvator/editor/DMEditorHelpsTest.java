package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elvator.common.ActionListItem;
import com.elvator.phoneapp.ScreenReaderHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DMEditorHelpsTest {

	@Test
	public void helpTopicsAreListedAndOpenInTheViewer() {
		ScreenReaderHost.install();
		DMEditorHelps helps = Robolectric.setupActivity(DMEditorHelps.class);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(5, helps.getItems().size());
		assertEquals("4 Saving and history.txt", ((ActionListItem) helps.getItems().get(3)).label);

		helps.gestureListView.getOnItemClickListener().onItemClick(helps.gestureListView, null, 3, 3);
		Intent viewer = shadowOf(helps).getNextStartedActivity();
		assertEquals(ContentDetailEditor.class.getName(), viewer.getComponent().getClassName());
		assertTrue(viewer.getStringExtra("ContentDetail").contains("Open history"));
	}
}
