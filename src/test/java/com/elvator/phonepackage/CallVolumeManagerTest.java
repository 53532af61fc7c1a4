package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallVolumeManagerTest {

	@Test
	public void speechIsAtFullVolumeDuringACallAndBackAfterIt() {
		Application app = RuntimeEnvironment.getApplication();
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		int stream = AudioManager.STREAM_ACCESSIBILITY;
		am.setStreamVolume(stream, 5, 0);

		CallVolumeManager.start(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		am.setMode(AudioManager.MODE_IN_CALL);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(am.getStreamMaxVolume(stream), am.getStreamVolume(stream));

		am.setMode(AudioManager.MODE_NORMAL);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(5, am.getStreamVolume(stream));
	}
}
