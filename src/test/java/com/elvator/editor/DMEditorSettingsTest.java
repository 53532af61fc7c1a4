package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.common.SelectorWidget;
import com.elvator.phoneapp.ScreenReaderHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
public class DMEditorSettingsTest {

	static void click(DMEditorSettings settings, int actionId) {
		List<CommonListItem> items = settings.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (((ActionListItem) items.get(i)).itemId == actionId) {
				settings.gestureListView.getOnItemClickListener().onItemClick(settings.gestureListView, null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no item " + actionId);
	}

	@Test
	public void teleprompterDelayIsSetThroughTheSelector() {
		ScreenReaderHost.install();
		DMEditorSettings settings = Robolectric.setupActivity(DMEditorSettings.class);
		shadowOf(Looper.getMainLooper()).idle();

		click(settings, R.string.teleprompter_settings);
		click(settings, R.string.teleprompter_delay_setting);
		Intent selector = shadowOf(settings).getNextStartedActivity();
		assertEquals(SelectorWidget.class.getName(), selector.getComponent().getClassName());
		assertEquals(10, selector.getIntExtra("CurrentValue1", -1));

		shadowOf(settings).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("SelectResult1", 4));
		assertEquals(4, new SplitManager(settings, true).getDelay());
	}

	@Test
	@LazyApplication(LazyApplication.LazyLoad.ON)
	public void splitSettingsOpenWhenTheEditorIsTheFirstScreen() {
		DeviceUtil.context = null; // a new process: the application starts with the editor
		ScreenReaderHost.install();
		MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
		DMEditorSettings.start(editor, false);
		DMEditorSettings settings = Robolectric.buildActivity(DMEditorSettings.class,
				shadowOf(editor).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		click(settings, R.string.split_settings);
		// the split modes are listed with their state
		String shown = (String) settings.getItems().get(0).getCommonDescription();
		assertTrue(shown, shown.startsWith(settings.getString(R.string.enabled)));
	}
}
