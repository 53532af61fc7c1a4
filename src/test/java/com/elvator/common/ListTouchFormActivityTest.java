package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.elvator.editor.DMEditorSettings;
import com.elvator.editor.R;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListTouchFormActivityTest {

	private static void press(DMEditorSettings activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void goingBackReturnsToTheItemEnteredAndSaysIt() {
		ScreenReaderHost.install();
		DMEditorSettings settings = Robolectric.setupActivity(DMEditorSettings.class);
		shadowOf(Looper.getMainLooper()).idle();

		press(settings, KeyEvent.KEYCODE_DPAD_DOWN);
		press(settings, KeyEvent.KEYCODE_DPAD_DOWN);
		String teleprompter = settings.getString(R.string.teleprompter_settings);
		assertEquals(teleprompter, SpeakRecord.spoken.get(SpeakRecord.spoken.size() - 1));

		press(settings, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(2, settings.level);
		assertEquals(0, settings.gestureListView.getSelectedPosition());

		settings.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, settings.level);
		assertEquals(2, settings.gestureListView.getSelectedPosition());
		assertTrue(settings.gestureListView.getMySelectedView().isSelected());
		assertEquals(settings.getString(R.string.super_editor_settin) + "," + teleprompter,
				SpeakRecord.spoken.get(SpeakRecord.spoken.size() - 1));
	}
}
