package com.elvator.support.tts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phoneapp.ScreenReaderHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InVoiceSettingActivityTest {

	@Test
	public void voiceChoiceIsKept() {
		ScreenReaderHost.install();
		InVoiceSettingActivity voices = Robolectric.setupActivity(InVoiceSettingActivity.class);
		shadowOf(Looper.getMainLooper()).idle();

		List<CommonListItem> items = voices.getItems();
		for (int i = 0; i < items.size(); i++) {
			if (((ActionListItem) items.get(i)).itemId == VoiceType.FollowDMVoice.ordinal()) {
				voices.gestureListView.getOnItemClickListener().onItemClick(voices.gestureListView, null, i, i);
			}
		}
		assertEquals(VoiceType.FollowDMVoice, new TtsSettings(voices).getEngineType());
	}
}
