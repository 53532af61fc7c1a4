package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elvator.common.ActionListItem;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.support.ui.ListPage;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeleprompterActivityTest {

	@Test
	@SuppressWarnings("unchecked")
	public void piecesAreReadOneAfterAnotherWithTheSetDelay() {
		ScreenReaderHost.install();
		Activity editor = Robolectric.setupActivity(Activity.class);
		SplitManager splitManager = new SplitManager(editor, false);
		final List<ActionListItem>[] pieces = new List[1];
		splitManager.splitAsync(editor, "One. Two. Three.", splitManager.currentMode().getReg(),
				new ListPage.ResultCallback() {
					@Override
					public void onResult(Object result) {
						pieces[0] = (List<ActionListItem>) result;
					}
				});
		TeleprompterActivity.start(editor, splitManager, pieces[0], -1, -1);
		TeleprompterActivity teleprompter = Robolectric.buildActivity(TeleprompterActivity.class,
				shadowOf(editor).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SpeakRecord.clear();

		teleprompter.getCurrentPage().onMenuPressed(); // read on from the first piece
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		assertEquals(Arrays.asList("One.", " Two.", " Three."), SpeakRecord.spoken);
	}
}
